package app.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import gm.b0_2;
import gm.x_2;
import gm.z_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import util.AppContext;
import util.Logger;
import util.ReflectUtil;

/**
 * Process-wide holder of one shared HTTP client, built once from manifest metadata.
 */
public class OkHttpHelper {
    private static volatile OkHttpHelper instance;
    private final x_2 client;
    private final ServerSwitcher switcher = new ServerSwitcher();

    /**
     * Any failure reading metadata or creating the factory is logged and the client is built with
     * defaults.
     */
    private OkHttpHelper() {
        boolean autoSwitchServer = false;
        ClientConfigurator clientFactory = null;
        try {
            Context context = AppContext.getInstance().getContext();
            ApplicationInfo ai = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            if (ai.metaData != null) {
                autoSwitchServer = ai.metaData.getBoolean("prisario_okhttp_auto_switch_server", false);
                String factoryClassName = ai.metaData.getString("prisario_okhttp_client_factory", null);
                if (Logger.DEBUG) {
                    Log.i("OkHttpHelper", "OkHttpHelper autoSwitchServer:" + autoSwitchServer + " clientFactoryClass:" + factoryClassName);
                }
                // Runs only when metadata exists; the created object must implement
                // ClientConfigurator or the cast throws and is caught below.
                clientFactory = (ClientConfigurator) ReflectUtil.newInstance(factoryClassName);
            }
        } catch (Exception e) {
            Logger.logException("OkHttpHelper", e);
        }


        // Base timeouts of 15s, 30s and 30s plus a logging interceptor come first, so a
        // configurator can change them.
        x_2.a_2 clientBuilder = new x_2.a_2().d(15, TimeUnit.SECONDS).J(30, TimeUnit.SECONDS).L(30, TimeUnit.SECONDS).b(new LoggingInterceptor());

        if (clientFactory != null) {
            clientFactory.configure(clientBuilder);
        }

        // Added after the configurator so the switching interceptor follows any interceptors the
        // configurator added.
        if (autoSwitchServer) {
            clientBuilder.a(new AutoSwitchInterceptor(switcher));
        }
        client = clientBuilder.c();
    }

    // 双重校验锁定单例
    public static OkHttpHelper getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }

    public x_2 getClient() {
        return client;
    }

    /**
     * Blocking call; do not run it on the main thread. The caller owns and must close the
     * response.
     */
    public b0_2 fetch(String url) throws IOException {
        z_2 request = new z_2.a_2().c().k(url).b();
        return client.a(request).execute();
    }


}
