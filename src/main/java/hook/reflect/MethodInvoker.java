package hook.reflect;

import java.lang.reflect.Method;

/**
 * Calls a method found by reflection; failures come back as null.
 */
public class MethodInvoker {

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
