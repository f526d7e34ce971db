package net.garrobex.core;

/**
 * One request in flight, handed to route and exchange handlers.
 */
public interface Call {
}
