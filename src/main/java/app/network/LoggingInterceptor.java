package app.network;

import android.util.Log;

import gm.b0_2;
import gm.v_2;

import util.Logger;

/**
 * Logs each request URL in debug builds and passes the request through unchanged.
 */
class LoggingInterceptor implements v_2 {
    @Override
    public b0_2 a(v_2.a_2 chain) {
        if (Logger.DEBUG) {
            Log.i("OkHttpHelper", "network intercept: " + chain.request().k());
        }
        return chain.a(chain.request());
    }
}
