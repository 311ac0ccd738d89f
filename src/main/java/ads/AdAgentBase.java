package ads;

import android.content.Context;

/**
 * Adds nothing to BaseAd. Subclasses still implement every abstract method.
 */
public abstract class AdAgentBase extends BaseAd {
    /**
     * 构造函数，子类必须要重写
     *
     * @param context   上下文
     * @param groupName 广告别名
     * @param admobId   广告id
     */
    protected AdAgentBase(Context context, String groupName, String admobId) {
        super(context, groupName, admobId);
    }

}
