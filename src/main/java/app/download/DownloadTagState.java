/*
 * Holds the aggregate state of one download tag: state 1, 2 or 3 (waiting, downloading, ended), a
 * result, byte counters and a single listener. Handling of child events is left to subclasses.
 * Subclasses move the state and counters forward, and this base class turns them into a progress
 * fraction and replays them to a newly attached listener.
 */
package app.download;

import java.util.List;

import app.download4.DownloadListener;
import app.download4.DownloadService2;

public abstract class DownloadTagState implements ProgressListener {
    protected final String tag;
    // 1: 等待, 2: 下载中, 3: 已结束
    protected int state;
    /**
     * Stays -1 until a subclass records a result when the tag ends.
     */
    protected int result = -1;

    // 下载总大小
    protected long totalBytes;
    // 已经下载的大小
    protected long downloadedBytes;

    protected final DownloadService2 manager;
    protected DownloadListener listener;

    public DownloadTagState(DownloadService2 manager, String tag) {
        this.tag = tag;
        state = 1;
        this.manager = manager;
    }

    /**
     * Sends onEnd with 3 at most once, because the listener is then cleared. It leaves state and
     * result unchanged.
     */
    public void cancel() {
        final DownloadListener listener = this.listener;
        if (listener != null) {
            listener.onEnd(tag, 3);
            this.listener = null;
        }
    }
    public abstract List<String> getDependentTags();

    public abstract boolean dependsOn(String childTag);
    public abstract void onChildEnd(String childTag, int result);
    /**
     * Example: 250 downloaded of 1000 total gives 0.25. The result is 0 whenever totalBytes is
     * zero or negative.
     */
    public float getProgress() {
        if (totalBytes > 0) {
            return (float) downloadedBytes / totalBytes;
        } else {
            return 0;
        }
    }

    public int getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public abstract void onChildStart(String childTag);

    /**
     * Replaces any previous listener and brings the new one up to date. An ended tag replays onEnd
     * with the stored result. A tag that is downloading replays onStart, and also onProgress when
     * both counters are positive. A waiting tag replays nothing.
     */
    public void attachListener(DownloadListener listener) {
        this.listener = listener;
        if (listener != null) {
            if (state != 1) {
                if (state == 3) {
                    listener.onEnd(tag, result);
                } else if (state == 2){
                    listener.onStart(tag);
                    if (totalBytes > 0 && downloadedBytes > 0) {
                        listener.onProgress(tag, downloadedBytes, totalBytes);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DownloadTagState{"+
                "mTag='"+tag+"'"+
                "mState='"+state+"'"+
                "mResult='"+result+"'"+
                "mDownloadListener='"+listener+"'"+
                '}';
    }
}
