/*
 * Closeable response body: subclasses supply the source and length, and close quietly closes what
 * source() returns.
 */
package net.garrobex.core;

import net.garrobex.io.BufferedSource;
import net.garrobex.core.util.StreamUtil;

import java.io.Closeable;

public abstract class ResponseBody implements Closeable {

    public abstract BufferedSource source();
    
    @Override
    public void close() {
        StreamUtil.closeQuietly(source());
    }

    public abstract long contentLength();
}
