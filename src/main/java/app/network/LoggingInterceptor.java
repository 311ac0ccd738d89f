/*
 * Network interceptor that, when Logger.DEBUG is set, logs each request URL under the OkHttpHelper
 * tag. It passes the request on unchanged.
 */
package app.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;

import util.Logger;

class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (Logger.DEBUG) {
            Log.i("OkHttpHelper", "network intercept: " + chain.request().url());
        }
        return chain.proceed(chain.request());
    }
}
