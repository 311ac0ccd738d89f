/*
 * Builds the bottom consent bar, with agree and disagree buttons and a tip text whose link opens
 * PrivacyPolicyActivity. The constructor inflates the bar and styles it from PrivacyPolicyConfig.
 * show attaches it once and tags the container with this instance so
 * PrivacyPolicyHelper.showPolicyView can reuse it. A button click hides the bar and then calls the
 * config callback.
 */
package app.privacy.policy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.browser.R;

import com.prisario.privacy.PrivacyPolicyActivity;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.Logger;
import util.ViewUtils;

public class PrivacyPolicyBottomView implements View.OnClickListener {

    private Activity activity;
    private final PrivacyPolicyConfig config;
    private final View rootView;
    private final TextView agreeBtn;
    private final TextView disagreeBtn;
    private final TextView policyTextView;

    public PrivacyPolicyBottomView(Activity context, PrivacyPolicyConfig config) {
        this.activity = context;
        this.config = config;
        rootView = context.getLayoutInflater().inflate(PrivacyLayoutRes.privacyBottomLayout, null);
        int radiusPx = DensityUtils.dpToPx(activity, 100f);
        agreeBtn = rootView.findViewById(R.id.privacy_bottom_agree);
        agreeBtn.setOnClickListener(this);
        int normalColor = config.getThemeColor();
        ViewUtils.setBackground(agreeBtn, DrawableUtils.createRoundSelector(normalColor, 0x26ffffff, radiusPx));
        disagreeBtn = rootView.findViewById(R.id.privacy_bottom_disagree);
        disagreeBtn.setTextColor(config.isDarkMode() ? 0x80000000 : 0xB3ffffff);
        ViewUtils.setBackground(disagreeBtn, DrawableUtils.createRoundSelector(0, config.isDarkMode() ? 0x1A000000 : 0x26ffffff, radiusPx));
        disagreeBtn.setOnClickListener(this);
        policyTextView = rootView.findViewById(R.id.privacy_bottom_policy);
        policyTextView.setTextColor(config.isDarkMode() ? 0x80000000 : 0xB3ffffff);
        policyTextView.setText(buildPolicyText());
        policyTextView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what routes touches to the ClickableSpan; the transparent
        // highlight set above keeps the link from flashing when tapped.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        policyTextView.setOnLongClickListener(v -> true);
    }

    /**
     * Hides without detaching: the view stays in its container and the container tag still points
     * here. A later showPolicyView therefore reuses this instance, and show() makes it visible
     * again.
     */
    private void dismiss() {
        removeView(false);
    }

    // immediately 为 false 时交给 ViewUtils 隐藏，否则直接从父布局移除
    private void removeView(boolean immediately) {
        if (rootView != null) {
            if (!immediately) {
                ViewUtils.hide(rootView, true);
            } else if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
                parent.setTag(R.id.privacy_bottom_view_tag, null);
            }
        }
    }

    /**
     * The tip format's %s is filled with the link label, and the span covers the last occurrence
     * of that label. For example, the tip "Read our Privacy Policy" with the label "Privacy
     * Policy" gives start 9 and end 23. The label must appear in the formatted text; otherwise
     * start is -1 and setSpan throws.
     */
    private CharSequence buildPolicyText() {
        String label = activity.getString(PrivacyStringRes.policyLinkText);
        String tipText = activity.getString(PrivacyStringRes.tipFormat, label);
        SpannableString spannableString = new SpannableString(tipText);
        PrivacyLinkSpan clickSpan = new PrivacyLinkSpan(config.getThemeColor());
        clickSpan.setClickListener(v -> {
            if (Logger.logEnabled) {
                Log.e(PrivacyPolicyBottomView.class.getSimpleName(), "makeTipText :");
            }
            // With no callback the link does nothing. A null policy info falls back to one that
            // has only the English URL set.
            if (config.getCallback() != null) {
                PrivacyPolicyInfo policyInfo = config.getCallback().getPolicyInfo();
                if (policyInfo == null) {
                    policyInfo = new PrivacyPolicyInfo().setUrlEn("https://docs.example/AppPrivacy.txt");
                }
                PrivacyPolicyActivity.start(activity, policyInfo);
            }
        });
        int start = tipText.lastIndexOf(label);
        int end = start + label.length();
        spannableString.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void show() {
        // Attaches only once; a bar that was only hidden is already parented and is just made
        // visible again.
        if (rootView.getParent() == null) {
            ViewGroup contentView = config.getContainer();
            if (contentView == null) {
                // Same fallback as PrivacyPolicyHelper.showPolicyView, so the tag is set on the
                // container that method will look in.
                contentView = activity.findViewById(android.R.id.content);
            }
            contentView.addView(rootView);
            contentView.setTag(R.id.privacy_bottom_view_tag, this);
        }
        if (!ViewUtils.isVisible(rootView)) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The bar is hidden before the callback runs. Only agree stores a flag, so after disagree
        // shouldShowPolicy stays true and the bar can be shown again.
        dismiss();
        if (v.getId() == R.id.privacy_bottom_agree) {
            PrivacyPolicyHelper.setPolicyAgreed(activity, true);
            if (config.getCallback() != null) {
                config.getCallback().onAgree();
            }
        } else if (v.getId() == R.id.privacy_bottom_disagree) {
            if (config.getCallback() != null) {
                config.getCallback().onDisagree();
            }
        }
    }
}
