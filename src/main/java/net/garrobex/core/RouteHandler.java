/*
 * Opens a Response for a Route and Call; NONE returns null every time.
 */
package net.garrobex.core;

public interface RouteHandler {

    public Response open(final Route route, final Call call);

    public final static RouteHandler NONE =
    new RouteHandler(){
        @Override
        public Response open(final Route route, final Call call) {
            return null;
        }
    };
}
