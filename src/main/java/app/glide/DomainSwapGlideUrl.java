/*
 * GlideUrl whose cache key swaps the old hosts for the new ones, so one image under either host
 * shares a cache entry.
 */
package app.glide;

import resource.UrlConstants;

import com.bumptech.glide.load.model.GlideUrl;

public class DomainSwapGlideUrl extends GlideUrl {
    private String url;

    public DomainSwapGlideUrl(String url) {
        super(url);
        this.url = url;
    }

    @Override
    public String getCacheKey() {
        // OLD_HOST is tested first, so a URL containing both old hosts gets only OLD_HOST
        // replaced.
        if (url.contains(UrlConstants.OLD_HOST)) {
            return url.replace(UrlConstants.OLD_HOST, UrlConstants.NEW_HOST);
        } else if (url.contains(UrlConstants.OLD_HOST_ALT)) {
            return url.replace(UrlConstants.OLD_HOST_ALT, UrlConstants.NEW_HOST_ALT);
        } else {
            return super.getCacheKey();
        }
    }
}
