/*
 * Keeps one process-wide holder with the application context, an OkHttp client and two download
 * settings, all set through chained setters that return the holder itself. The client is built
 * lazily with 20-second connect and read timeouts unless one was set before the first
 * getHttpClient call.
 */
package net;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import download.FileRequest;
import okhttp3.OkHttpClient;

/**
 * Holds the application and the shared OkHttp client that the download engine uses, with the
 * retry count and the number of downloads run at once.
 */
public class AppContextHolder {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppContextHolder instance = new AppContextHolder();

    private Application application;
    private OkHttpClient client;
    /**
     * Defaults: two retries and three downloads at once until the setters change them.
     */
    private int retryCount = 2;
    private int poolSize = 3;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public static FileRequest<File> newRequest(String url) {
        return new FileRequest<>(url);
    }

    /**
     * Only the first non-null application sticks; later init calls keep it, while setApplication
     * replaces it unconditionally.
     */
    public AppContextHolder init(Application application) {
        if (this.application == null) {
            this.application = application;
        }
        return this;
    }

    public AppContextHolder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public Context getContext() {
        return application;
    }

    public AppContextHolder setHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public AppContextHolder setClient(OkHttpClient client) {
        return setHttpClient(client);
    }

    public OkHttpClient getHttpClient() {
        // A client passed to setHttpClient or setClient after this point replaces the built one
        // for later callers.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                    .readTimeout(20000L, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    public AppContextHolder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public AppContextHolder setPoolSize(int poolSize) {
        this.poolSize = poolSize;
        return this;
    }

    public int getPoolSize() {
        return poolSize;
    }
}
