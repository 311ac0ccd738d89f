/*
 * Builds the candidate request list for AutoSwitchInterceptor. A request whose host contains one
 * of two server domains gets a twin aimed at the other domain. The pair is ordered by region:
 * outside the supported list the beta-domain request comes first, otherwise the alpha one. A host
 * matching neither domain yields the request alone.
 */
package app.network;

import android.os.SystemClock;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.ListUtils;
import util.ToastUtils;

public class ServerSwitcher {
    private long lastToastTime;
    /**
     * Fixed at construction from RegionChecker, so a later change of region does not reorder the
     * list.
     */
    private final boolean huaweiFirst;
    /**
     * When true, the list holds only the preferred request and a toast shows a URL.
     */
    private boolean showToasts;
    public ServerSwitcher() {
        huaweiFirst = RegionChecker.isOutsideSupportedRegion(AppContext.getInstance().getContext());
    }

    /**
     * Toasts are rate-limited: one within 300 ms of the previous one is dropped. For example, at
     * 1000 ms and 1200 ms only the first shows.
     */
    private void showToast(final String  text) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastToastTime > 300) {
            lastToastTime = now;
            ToastUtils.show(AppContext.getInstance().getContext(), text);
        }
    }

    public List<Request> buildRequestList(Interceptor.Chain chain) {
        Request request = chain.request();
        Request aliRequest;
        Request huaweiRequest;
        HttpUrl url = request.url();
        String host = url.host();
        // The alpha domain is checked first, so a host containing both domains is treated as
        // alpha. replace swaps every occurrence of the domain in the host.
        if (host.contains("alpha-server.example")) {
            String huaweiHost = host.replace("alpha-server.example", "beta-server.example");
            HttpUrl huaweiUrl = url.newBuilder().host(huaweiHost).build();
            huaweiRequest = request.newBuilder().url(huaweiUrl).build();
            aliRequest = request;
        } else if (host.contains("beta-server.example")) {
            String aliHost = host.replace("beta-server.example", "alpha-server.example");
            HttpUrl aliUrl = url.newBuilder().host(aliHost).build();
            huaweiRequest = request;
            aliRequest = request.newBuilder().url(aliUrl).build();
        } else {
            // 非上述两域名，不做切换，直接返回当前request即可。
            return ListUtils.asList(request);
        }
        // 优先使用域名在前面
        List<Request> list = new ArrayList<>(2);
        // With showToasts false the list has two entries. With it true it has one, so
        // AutoSwitchInterceptor sends that request with no fallback.
        if (huaweiFirst) {
            list.add(huaweiRequest);
            if (showToasts) showToast("华为云:"+ huaweiRequest.url());
            else {
                list.add(aliRequest);
            }
        } else {
            list.add(aliRequest);
            if (showToasts) showToast("阿里云:"+ huaweiRequest.url());
            else {
                list.add(huaweiRequest);
            }
        }
        return list;
    }


}
