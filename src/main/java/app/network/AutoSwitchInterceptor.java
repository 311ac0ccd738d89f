package app.network;

import android.util.Log;

import gm.b0_2;
import gm.v_2;
import gm.z_2;

import java.util.List;

import util.IoUtils;
import util.Logger;

/**
 * Tries the preferred host, then falls back to the second on a non-2xx response or exception.
 */
public class AutoSwitchInterceptor implements v_2 {
    private final ServerSwitcher switcher;

    public AutoSwitchInterceptor(ServerSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public b0_2 a(v_2.a_2 chain) {
        List<z_2> autoSwitchServerList = switcher.buildRequestList(chain);
        if (Logger.DEBUG) {
            for (int i = 0; i < autoSwitchServerList.size(); i++) {
                Log.i("OkHttpHelper", "autoSwitchServerList " + i + ":" + autoSwitchServerList.get(i));
            }
        }
        // A single-entry list, from an unknown host or toast mode, is sent as-is with no fallback.
        if (autoSwitchServerList.size() != 2) return chain.a(autoSwitchServerList.get(0));

        // 尝试第一个域名
        try {
            b0_2 response = chain.a(autoSwitchServerList.get(0));
            if (HttpStatus.isSuccessCode(response.q())) return response;
            // Closes the failed response so its connection is released before retrying.
            IoUtils.close(response);
        } catch (Exception e) {
            Logger.logException("OkHttpHelper", e);
        }

        // Errors from the fallback attempt reach the caller.
        return chain.a(autoSwitchServerList.get(1));

    }
}
