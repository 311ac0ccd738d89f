/*
 * Connects the app's AgentMetadata to the WebView glue's untyped objects. getProviderFactory loads
 * the glue class through the WebView's class loader and calls its static factory method by
 * reflection. cast wraps a glue invocation handler as a support-library interface. toMetadata and
 * toMap convert between AgentMetadata and a String-keyed map, where the brand list is stored as
 * rows of brand, major version and full version.
 */
package app.fileutils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.webkit.internal.WebViewGlueCommunicator;

import metadata.AgentMetadata;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Reaches the WebView's support-library glue: the provider factory, boundary casts and the
 * user-agent metadata map (keys as the WebView glue uses them).
 */
public class WebCompatBridge {

    /**
     * Map keys shared by toMetadata and toMap; both methods must use the same spelling for a round
     * trip to keep its values.
     */
    private static final String BRAND_VERSION_LIST = "BRAND_VERSION_LIST";
    private static final String FULL_VERSION = "FULL_VERSION";
    private static final String PLATFORM = "PLATFORM";
    private static final String PLATFORM_VERSION = "PLATFORM_VERSION";
    private static final String ARCHITECTURE = "ARCHITECTURE";
    private static final String MODEL = "MODEL";
    private static final String MOBILE = "MOBILE";
    private static final String BITNESS = "BITNESS";
    private static final String WOW64 = "WOW64";

    /**
     * The argument must be an InvocationHandler; any other object fails here with a
     * ClassCastException.
     */
    public static <T> T cast(Class<T> clazz, Object invocationHandler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(clazz, (InvocationHandler) invocationHandler);
    }

    /** The glue's provider factory; throws when the installed WebView has no support glue. */
    public static Object getProviderFactory() throws Exception {
        // The class is looked up through the WebView's class loader, and false defers running its
        // static initializer.
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                WebViewGlueCommunicator.getWebViewClassLoader());
        Method method = glue.getDeclaredMethod("createWebViewProviderFactory");
        // The null receiver means the method is static; lookup and invocation errors reach the
        // caller as exceptions.
        return method.invoke(null);
    }

    public static AgentMetadata toMetadata(Map<String, Object> map) {
        AgentMetadata metadata = new AgentMetadata();
        Object brands = map.get(BRAND_VERSION_LIST);
        List<AgentMetadata.Brand> list = new ArrayList<>();
        if (brands instanceof String[][]) {
            for (String[] brand : (String[][]) brands) {
                // A row shorter than three fills the missing versions with null: a row of "X" and
                // "1" gives brand X, major version 1 and a null full version. Each row must hold
                // at least the brand.
                list.add(new AgentMetadata.Brand(brand[0], brand.length > 1 ? brand[1] : null, brand.length > 2 ? brand[2] : null));
            }
        }
        metadata.setBrands(list);
        // The string values are cast directly: a missing key gives null, and a value of another
        // type throws a ClassCastException.
        metadata.setFullVersion((String) map.get(FULL_VERSION));
        metadata.setPlatform((String) map.get(PLATFORM));
        metadata.setPlatformVersion((String) map.get(PLATFORM_VERSION));
        metadata.setArchitecture((String) map.get(ARCHITECTURE));
        metadata.setModel((String) map.get(MODEL));
        // Boolean.TRUE.equals reads a missing or non-Boolean value as false instead of failing on
        // unboxing.
        metadata.setMobile(Boolean.TRUE.equals(map.get(MOBILE)));
        Object bitness = map.get(BITNESS);
        // A missing or non-Integer bitness becomes 0.
        metadata.setBitness(bitness instanceof Integer ? (Integer) bitness : 0);
        metadata.setWow64(Boolean.TRUE.equals(map.get(WOW64)));
        return metadata;
    }

    public static Map<String, Object> toMap(AgentMetadata metadata) {
        Map<String, Object> map = new HashMap<>();
        // The reverse of toMetadata: every brand becomes a full three-element row, even when a
        // version is null.
        String[][] brands = new String[metadata.getBrands().size()][];
        for (int i = 0; i < brands.length; i++) {
            AgentMetadata.Brand brand = metadata.getBrands().get(i);
            brands[i] = new String[]{brand.getBrand(), brand.getMajorVersion(), brand.getFullVersion()};
        }
        map.put(BRAND_VERSION_LIST, brands);
        map.put(FULL_VERSION, metadata.getFullVersion());
        map.put(PLATFORM, metadata.getPlatform());
        map.put(PLATFORM_VERSION, metadata.getPlatformVersion());
        map.put(ARCHITECTURE, metadata.getArchitecture());
        map.put(MODEL, metadata.getModel());
        // Boolean and int values are stored boxed, in the types toMetadata checks for when it
        // reads them back.
        map.put(MOBILE, metadata.isMobile());
        map.put(BITNESS, metadata.getBitness());
        map.put(WOW64, metadata.isWow64());
        return map;
    }
}
