package app.privacy.policy;

/**
 * 隐私相关布局资源id
 */
public final class PrivacyLayoutRes {

    /**
     * 底部隐私提示View layout res id
     */
    public static final int privacyBottomLayout = 2131559011;

    /**
     * Raw resource ids, only correct for the resource table they were taken from.
     */
    public static final int privacyDialogLayout = 2131558491;

}
