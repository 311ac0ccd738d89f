package reflect.support;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.lang.reflect.Method;

/**
 * Reflection helpers that return null instead of throwing.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /** Invokes method on target (null for a static method); null when the call fails. */
    public static Object invoke(Method method, Object target, Object[] args) {
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    /** Context.bindService that reports failure (false) instead of throwing. */
    public static boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags) {
        try {
            return context.bindService(intent, connection, flags);
        } catch (Exception e) {
            return false;
        }
    }
}
