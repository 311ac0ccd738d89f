/*
 * Closes a resource without letting a close failure hide an earlier error. Without a cause the
 * close exception propagates; with one, it is attached to the cause as suppressed.
 */
package io;

import java.io.Closeable;
import java.io.IOException;

import errors.ThrowableUtils;

public final class IoCloser {
    /**
     * 关闭资源，比如InputStream
     */
    public static final void closeQuietly(Closeable closeable, Throwable cause) throws IOException {
        //cause为空时关闭产生的异常直接抛出，否则作为被抑制的异常附加到cause上
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
            } else {
                try {
                    // Throwable is caught, so even errors thrown by close are attached to the
                    // cause instead of escaping.
                    closeable.close();
                } catch (Throwable t) {
                    ThrowableUtils.addSuppressed(cause, t);
                }
            }
        }
    }
}
