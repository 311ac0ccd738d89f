/*
 * A clickable span drawn in a fixed colour that forwards taps to an optional listener; it is used
 * for the policy link in the bottom tip.
 */
package app.privacy.policy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PrivacyLinkSpan extends ClickableSpan {

    private final int linkColor;

    private View.OnClickListener clickListener;

    public PrivacyLinkSpan(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the default link colour and underline; overriding the colour afterwards keeps
        // the underline but uses linkColor.
        super.updateDrawState(ds);
        ds.setColor(linkColor);
    }
}
