/*
 * Holds the shared state machine for the ad agents in this package: loading, loaded or failed,
 * used, opened, closed and released. Subclasses implement doLoad, doShow and doRelease, and they
 * report SDK events through the protected listener, whose callbacks drive the notify methods. Each
 * notify step only moves the state forward and passes the event on to the registered AdListener2
 * objects. Agents are built with create or createForId, loaded with load, shown with show and torn
 * down with release, and isExpired reports when a cached agent is stale.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import util.Logger;

/**
 * 广告基类，负责加载和显示广告
 */
public abstract class BaseAd {

    /**
     * The values are ordered, and every notify method and release acts only when the current state
     * is numerically below its target, so the state never moves back.
     */
    public static int STATE_EMPTY = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED = 2;
    public static int STATE_FAILED = 3;//加载失败
    public static int STATE_USED = 4;//加载成功之后被打开使用
    public static int STATE_OPENED = 5;
    public static int STATE_CLOSED = 6;
    public static int STATE_RELEASED = 7;

    private final Context context;
    private final String groupName; //广告别名
    private final String admobId;   //广告ID
    private int state;//广告状态
    private final int id;
    private int rank;
    private long loadingTime;//开始加载的时间
    private long loadedTime;//加载结束的时间
    private final List<AdListener2> listeners;
    private static int nextId;


    /**
     * 构造函数，子类必须要重写
     *
     * @param context   上下文
     * @param groupName 广告别名
     * @param admobId   广告id
     */
    protected BaseAd(Context context, String groupName, String admobId) {
        this.context = context;
        this.groupName = groupName;
        this.admobId = admobId;
        this.listeners = new ArrayList<>();
        // Agents are numbered in creation order, starting from 0.
        id = nextId++;
    }

    public static BaseAd create(Context context, AdmobIdGroup idGroup, Object ad) {
        String id = idGroup.getId();
        int type = idGroup.getType();
        BaseAd agent = null;
        // Types 4 and 8 both build a NativeAdAgent that keeps the type; any other unlisted type
        // returns null.
        switch (type) {
            case 1:
                agent = new BannerAdAgent(context, idGroup.getName(), id);
                break;
            case 2:
                agent = new InterstitialAdAgent(context, idGroup.getName(), id);
                break;
            case 3:
                agent = new RectangleAdAgent(context, idGroup.getName(), id);
                break;
            case 4:
            case 8:
                agent = new NativeAdAgent(context, idGroup.getName(), type, id);
                break;
            case 5:
                agent = new RewardAdAgent(context, idGroup.getName(), id);
                break;
            case 6:
                agent = new AppOpenAdAgent(context, idGroup.getName(), id);
                break;
            case 7:
                agent = new RewardInterstitialAgent(context, idGroup.getName(), id);
        }
        // A non-null ad object is handed to setAd, so a subclass can adopt an already loaded ad.
        if (agent != null && ad != null) {
            agent.setAd(ad);
        }
        return agent;
    }

    public static BaseAd createForId(Context context, String adId, Object ad) {
        AdmobIdGroup g = RequestBuilder.getIdGroup(adId);
        // Returns null when RequestBuilder has no id group for adId.
        if (g == null) {
            if (Logger.enabled) {
                Log.e("AdvManager", "没有找到" + adId + "对应的id");
            }
            return null;
        }
        return create(context, g, ad);
    }

    public void addListener(AdListener2 listener) {
        // Duplicate listeners are ignored. A late listener is told the current state at once; for
        // example, a failed ad replays onAdReady(false), while the empty, loading and released
        // states replay nothing. A null listener is stored but gets no replay.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (listener == null) {
                return;
            }
            if (getState() == STATE_LOADED) {
                listener.onAdReady(true);
            } else if (getState() == STATE_FAILED) {
                listener.onAdReady(false);
            } else if (getState() == STATE_USED) {
                listener.onAdUsed();
            } else if (getState() == STATE_OPENED) {
                listener.onAdOpened();
            } else if (getState() == STATE_CLOSED) {
                listener.onAdClosed();
            }
        }
    }

    protected abstract boolean doShow(Activity context);

    public void clearListeners() {
        listeners.clear();
    }

    protected abstract void doLoad(String id);

    protected abstract void doRelease();

    public abstract int getType();

    public Context getContext() {
        return context;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    /**
     * 专属Ad可以重写该方法
     */
    public void setAd(Object ad) {

    }

    public int getState() {
        return state;
    }

    // 加载广告
    public final void load() {
        if (Logger.enabled) {
            Log.v("AdvManager", "load:" + this);
        }
        // Only an empty agent loads, so a second call or a retry after a failure does nothing;
        // loadingTime feeds isExpired.
        if (getState() == STATE_EMPTY) {
            loadingTime = SystemClock.elapsedRealtime();
            setState(STATE_LOADING);
            doLoad(admobId);
        }
    }

    protected void notifyClosed() {
        if (Logger.enabled) {
            Log.v("AdvManager", this + " notifyClosed");
        }
        // A close is reported only once, and onReleaseRequested runs after the listeners, which by
        // default releases the agent.
        if (getState() < STATE_CLOSED) {
            setState(STATE_CLOSED);
            for (AdListener2 l : listeners) {
                if (l != null) {
                    l.onAdClosed();
                }
            }
            onReleaseRequested();
        }
    }

    protected void notifyLoaded(boolean loadSuccess) {
        loadedTime = SystemClock.elapsedRealtime();
        // A repeated load report after the state has passed LOADED still updates loadedTime, but
        // it tells listeners false even on success.
        if (getState() < STATE_LOADED) {
            setState(loadSuccess ? STATE_LOADED : STATE_FAILED);
            if (Logger.enabled) {
                Log.v("AdvManager", this + " notifyLoaded succeed:" + loadSuccess);
            }
        } else {
            loadSuccess = false;
        }
        for (AdListener2 l : listeners) {
            if (l != null) {
                l.onAdReady(loadSuccess);
            }
        }
    }

    /**
     * Turns SDK callbacks into calls to the notify methods; subclasses pass it to the SDK or call
     * it from their own load and full-screen callbacks.
     */
    protected final AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            if (Logger.enabled) {
                Log.v("AdvManager", BaseAd.this + "加载失败: " + error);
            }
            notifyLoaded(false);
        }

        @Override
        public void onAdClosed() {
            notifyClosed();
        }

        @Override
        public void onAdLoaded() {
            notifyLoaded(true);
        }

        @Override
        public void onAdOpened() {
            notifyOpened();
        }
    };

    protected void notifyOpened() {
        if (Logger.enabled) {
            Log.v("AdvManager", this + " notifyOpened");
        }
        // An open after a close or a release is ignored, because those states are numerically
        // higher.
        if (getState() < STATE_OPENED) {
            setState(STATE_OPENED);
            for (AdListener2 l : listeners) {
                if (l != null) {
                    l.onAdOpened();
                }
            }
        }
    }

    protected void notifyUsed() {
        if (Logger.enabled) {
            Log.v("AdvManager", this + " notifyUsed");
        }
        if (getState() < STATE_USED) {
            setState(STATE_USED);
            for (AdListener2 l : listeners) {
                if (l != null) {
                    l.onAdUsed();
                }
            }
        }
    }

    /**
     * Subclasses override this to handle a close without releasing.
     */
    protected void onReleaseRequested() {
        release();
    }

    // 释放广告
    public final void release() {
        if (Logger.enabled) {
            Log.v("AdvManager", this + " release");
        }
        // 如果State < release
        if (getState() < STATE_RELEASED) {
            setState(STATE_RELEASED);
            clearListeners();
            doRelease();
        }
    }

    public void removeListener(AdListener2 listener) {
        listeners.remove(listener);
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "BaseAd{" +
                "mGroupName='" + groupName + '\'' +
                ", mAdmobId='" + admobId + '\'' +
                ", mState=" + state +
                ", mId=" + id +
                '}';
    }

    public boolean isExpired() {
        if (state == STATE_LOADED) {
            // A loaded ad expires after one hour (3600000 ms), and a loading one after one minute
            // (60000 ms).
            return SystemClock.elapsedRealtime() - loadedTime > 60 * 60 * 1000;
        } else if (state == STATE_LOADING) {
            return SystemClock.elapsedRealtime() - loadingTime > 60 * 1000;
        }
        // An empty agent never expires; failed, used, opened, closed and released agents always
        // count as expired.
        return state != STATE_EMPTY;
    }

    /**
     * 不指定Activity展示广告
     */
    public final void showNoActivity() {
        // Passes a null activity; agents that need one, such as the interstitial and app-open
        // agents, then show nothing.
        show(null);
    }

    /**
     * 给指定的Activity展示广告
     *
     * @param context 需要展示广告的Activity
     */
    public final void show(Activity context) {
        if (Logger.enabled) {
            Log.v("AdvManager", this + " show");
        }
        // Only a loaded ad is shown, and notifyUsed follows only when the subclass's doShow
        // reports success.
        if (getState() != STATE_LOADED) {
            return;
        }
        if (doShow(context)) {
            notifyUsed();
        }
    }

}
