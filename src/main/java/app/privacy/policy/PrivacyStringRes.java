/*
 * Fixed string resource ids; PrivacyPolicyBottomView formats tipFormat with policyLinkText to
 * build the tip.
 */
package app.privacy.policy;

public final class PrivacyStringRes {

    public static final int titleText = 2131886503;

    public static final int confirmText = 2131888172;
    /**
     * 底部隐私提示 提示文本格式, %s 为链接文本
     */
    public static final int tipFormat = 2131888176;
    /**
     * 底部隐私提示 链接文本
     */
    public static final int policyLinkText = 2131888177;
}
