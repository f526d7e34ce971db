package net.garrobex.core;

/**
 * What a route handler answers for a call.
 */
public interface Response {
}
