package net.garrobex.core.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtil {

    /**
     * Closes the resource, ignoring null and any IOException from close.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception from close still propagates.
                closeable.close();
            } catch (final IOException ignored) {
            }
        }
    }
}
