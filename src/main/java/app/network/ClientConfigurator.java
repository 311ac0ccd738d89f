/*
 * Lets a class named in the manifest adjust the OkHttp builder before the client is built.
 */
package app.network;

import okhttp3.OkHttpClient;

public interface ClientConfigurator {
    void configure(OkHttpClient.Builder builder);
}
