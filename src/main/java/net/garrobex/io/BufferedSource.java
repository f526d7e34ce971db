package net.garrobex.io;

import java.io.Closeable;

/**
 * A readable source of bytes; closing it releases what it holds.
 */
public interface BufferedSource extends Closeable {
}
