package app.ads;

import com.prisario.adv.request.AdmobIdGroup;

import result.AdResult;

import java.util.List;

/**
 * 广告加载器
 **/
public interface AdLoader {
    /**
     * 检查广告是否加载
     **/
    boolean isAdLoaded(AdmobIdGroup admobIdGroup);

    /**
     * 预加载指定广告
     **/
    void preloadSingle(String groupName);

    /**
     * 预加载指定广告组
     **/
    void preloadGroups(List<AdmobIdGroup> list, boolean force);

    /**
     * 使用监听器加载广告
     **/
    void loadAdWithListener(String adsRequestName, boolean preload, AdRequestManager.AdListener adListener);

    /**
     * 添加广告加载监听器
     **/
    void addAdListener(String adsRequestName, AdRequestManager.AdListener adListener);

    /**
     * 加载广告
     **/
    AdResult loadAd(String groupName);
}
