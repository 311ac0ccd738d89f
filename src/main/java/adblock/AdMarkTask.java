package adblock;

import android.net.Uri;
import android.text.TextUtils;

import app.storage2.BrowserDatabase;
import util.MainThreadExecutor;

/**
 * Looks up the ad-block marks (the element classes stored in the ad_block table) of a page: one
 * for the page's host and one for the page's own URL. The callback runs on the main thread.
 */
public class AdMarkTask implements Runnable {

    public interface Callback {
        void onMarks(String mark, String privateMark);
    }

    private final String url;
    private final Callback callback;

    public AdMarkTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        final String mark = host == null ? null : BrowserDatabase.getInstance().getAdBlockClass(host);
        final String privateMark = BrowserDatabase.getInstance().getAdBlockClass(url);
        if (mark == null && privateMark == null) {
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onMarks(mark, privateMark);
            }
        });
    }
}
