/*
 * Marker interface with no methods, passed with a Call to ExchangeHandler.
 */
package net.garrobex.core;

public interface Exchange {
}
