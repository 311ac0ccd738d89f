/*
 * OkHttp interceptor that asks the ServerSwitcher for candidate requests. When there are exactly
 * two, it tries the first and falls back to the second if the first throws or returns a status
 * outside 200–299. For any other list size, only the first request is sent.
 */
package app.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.util.List;

import util.IoUtils;
import util.Logger;

public class AutoSwitchInterceptor implements Interceptor {
    private final ServerSwitcher switcher;

    public AutoSwitchInterceptor(ServerSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        List<Request> autoSwitchServerList = switcher.buildRequestList(chain);
        if (Logger.DEBUG) {
            for (int i = 0; i < autoSwitchServerList.size(); i++) {
                Log.i("OkHttpHelper", "autoSwitchServerList " + i + ":" + autoSwitchServerList.get(i));
            }
        }
        if (autoSwitchServerList.size() != 2) return chain.proceed(autoSwitchServerList.get(0));

        // 尝试第一个域名
        try {
            Response response = chain.proceed(autoSwitchServerList.get(0));
            if (HttpStatus.isSuccessCode(response.code())) return response;
            // The failed response is closed before the retry so its connection is released.
            IoUtils.close(response);
        } catch (Exception e) {
            Logger.logException("OkHttpHelper", e);
        }

        // Errors from this second attempt reach the caller.
        return chain.proceed(autoSwitchServerList.get(1));

    }
}
