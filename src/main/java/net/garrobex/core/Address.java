package net.garrobex.core;

/**
 * The target a route leads to; routes compare it with equals.
 */
public final class Address {
}
