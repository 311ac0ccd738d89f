/*
 * Request for one URL, configured by chained setters that each return this; its key defaults to
 * the URL.
 */
package app.download4;

import java.util.concurrent.Executor;

public class SingleUrlRequest extends DownloadRequest {

    private String url;
    public String getKey() {
        return key!=null?key:url;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public SingleUrlRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SingleUrlRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }
    public SingleUrlRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public SingleUrlRequest setResolver(UrlResolver resolver) {
        this.resolver = resolver;
        return this;
    }

    public SingleUrlRequest setMode(int mode) {
        this.mode = mode;
        return this;
    }


    @Deprecated
    public SingleUrlRequest setModeFlag(boolean flag) {
        // true maps to mode 1, false to mode 0.
        this.mode = flag?1:0;
        return this;
    }
    public SingleUrlRequest setUrl(String url) {
        this.url = url;
        // Only the first URL becomes the key. For example, setUrl(a) then setUrl(b) leaves key a
        // and url b.
        if(this.key ==null)
            this.key = url;
        return this;
    }

    public SingleUrlRequest setGroup(int groupId, String tag) {
        this.groupId = groupId;
        this.tag = tag;
        return this;
    }
}
