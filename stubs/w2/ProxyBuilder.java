package w2;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;

/**
 * Stand-in for dexmaker's com.android.dx.stock.ProxyBuilder (proxies of abstract classes through
 * dex code generated at run time). Dexmaker is not in this build, so build() reports that no
 * proxy class can be generated, as dexmaker does when generation fails.
 */
public class ProxyBuilder<T> {

    private final Class<T> baseClass;
    private InvocationHandler handler;

    private ProxyBuilder(Class<T> baseClass) {
        this.baseClass = baseClass;
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> clazz) {
        return new ProxyBuilder<>(clazz);
    }

    public ProxyBuilder<T> handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    public T build() throws IOException {
        throw new IOException("no proxy generator for " + baseClass.getName());
    }
}
