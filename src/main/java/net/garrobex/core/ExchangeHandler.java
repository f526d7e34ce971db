/*
 * Subclasses define how an Exchange is carried out for a Call.
 */
package net.garrobex.core;

public abstract class ExchangeHandler {

    public abstract void exchange(final Exchange exchange, final Call call);
}
