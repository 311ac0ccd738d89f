package browser;

import com.prisario.browser.R;

/** raw resources the browser code reads through this holder. */
public final class RawFiles {
    public static final int ad_block = R.raw.ad_block;
    public static final int private_ad_block = R.raw.private_ad_block;
}
