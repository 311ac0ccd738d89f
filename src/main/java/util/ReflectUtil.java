package util;

/**
 * Class lookups by name.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /** A new instance of the named class (public no-argument constructor); null when that fails. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger.e("ReflectUtil", e);
            return null;
        }
    }

    /** True when className names clazz. */
    public static boolean matchesClass(String className, Class<?> clazz) {
        return clazz != null && clazz.getName().equals(className);
    }
}
