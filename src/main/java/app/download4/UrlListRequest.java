/*
 * Request for a list of URLs with chained setters. Without an explicit key, the key is derived
 * from the list.
 */
package app.download4;

import java.util.List;
import java.util.concurrent.Executor;

public class UrlListRequest extends DownloadRequest {

    private long totalSize;
    private List<String> urls;


    public String getKey() {
        if(key==null) {
            // The key is the list's hashCode as text, computed once and kept, so later changes to
            // the list don't change it. Equal lists in the same order give the same key.
            key = String.valueOf(urls.hashCode());
        }
        return key;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<String> getUrls() {
        return urls;
    }

    public UrlListRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }
    public UrlListRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public UrlListRequest setResolver(UrlResolver resolver) {
        this.resolver = resolver;
        return this;
    }



    public UrlListRequest setKey(String key) {
        this.key = key;
        return this;
    }

    public UrlListRequest setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public UrlListRequest setGroup(int groupId, String tag) {
        this.groupId = groupId;
        this.tag = tag;
        return this;
    }
}
