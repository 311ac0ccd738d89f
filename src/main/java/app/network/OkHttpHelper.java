/*
 * Lazily built singleton that owns one OkHttpClient. Construction reads two manifest meta-data
 * entries: a flag that enables server auto-switching, and the class name of a ClientConfigurator
 * created by reflection. The client gets fixed timeouts and network logging, then the
 * configurator's changes, then the auto-switch interceptor when the flag is set. Errors while
 * reading meta-data are logged and do not stop the client from being built.
 */
package app.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import util.AppContext;
import util.Logger;
import util.ReflectUtil;

public class OkHttpHelper {
    /**
     * Declared volatile so the unlocked read in getInstance sees a fully constructed instance.
     */
    private static volatile OkHttpHelper instance;
    private final OkHttpClient client;
    /**
     * Created even when auto-switching is off.
     */
    private final ServerSwitcher switcher = new ServerSwitcher();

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
                // A failure here is caught below after the flag has already been read, so
                // auto-switching keeps its setting.
                clientFactory = (ClientConfigurator) ReflectUtil.newInstance(factoryClassName);
            }
        } catch (Exception e) {
            Logger.logException("OkHttpHelper", e);
        }


        // Timeouts are 15 seconds to connect and 30 seconds each to read and write.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).addNetworkInterceptor(new LoggingInterceptor());

        // OkHttp runs application interceptors in the order they are added, so any the
        // configurator adds run before AutoSwitchInterceptor.
        if (clientFactory != null) {
            clientFactory.configure(clientBuilder);
        }

        if (autoSwitchServer) {
            clientBuilder.addInterceptor(new AutoSwitchInterceptor(switcher));
        }
        client = clientBuilder.build();
    }

    // 双重校验锁定单例
    public static OkHttpHelper getInstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Response fetch(String url) throws IOException {
        Request request = new Request.Builder().get().url(url).build();
        // Synchronous GET that blocks the calling thread. The caller must close the returned
        // response.
        return client.newCall(request).execute();
    }


}
