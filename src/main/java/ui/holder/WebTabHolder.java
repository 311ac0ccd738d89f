/*
 * RecyclerView card for one browser tab, bound from a CustomWebView: thumbnail snapshot, title,
 * URL, an optional favicon and a close button. Clicks on the card and on the close button both go
 * to the ItemEventListener along with the clicked view, so the two can be told apart. bindWebView
 * first fills in the content, then styles the card in one of two branches, active or inactive.
 * Within each branch, the styling depends on the ModeUtils modes and on the mode value fixed at
 * construction.
 */
package ui.holder;

import com.prisario.browser.R;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.view.RoundImageView;
import com.prisario.browser.view.roundcorners.RoundFrameLayout;

import app.browser.util.ModeUtils;

import app.ui.callback.ItemEventListener;

import app.thumbnail.CleanupManager;

import filesystem.ViewUtil;

import app.browser.ui.WebViewManager;

import theme.ThemeManager;

public class WebTabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView closeView;
    private final AppCompatImageView thumbView;
    private final AppCompatImageView faviconView;
    private final AppCompatImageView iconView;
    private final TextView titleView;
    private final TextView urlView;
    private final RoundFrameLayout frame;
    private final ItemEventListener listener;
    private final int mode;

    public WebTabHolder(View itemView, ItemEventListener listener, int mode) {
        super(itemView);
        this.mode = mode;
        // The item view itself must be a RoundFrameLayout, or the constructor throws
        // ClassCastException.
        this.frame = (RoundFrameLayout) itemView;
        // findViewById returns null when the layout has no such view, and iconView is null-checked
        // before each use.
        this.iconView = itemView.findViewById(R.id.app_find_text_icon);
        this.thumbView = itemView.findViewById(R.id.app_tab_thumbnail);
        this.faviconView = itemView.findViewById(R.id.app_tab_favicon);
        this.closeView = itemView.findViewById(R.id.app_tab_close);
        this.titleView = itemView.findViewById(R.id.app_name_file);
        this.urlView = itemView.findViewById(R.id.app_tab_url);
        this.listener = listener;
        itemView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    public void bindWebView(CustomWebView web, boolean activated) {
        if (ModeUtils.isModeSeven()) {
            // Favicon comes from the web view bound here.
            ViewUtil.loadIcon(faviconView, web.getFavicon());
        }
        Bitmap snapshot = CleanupManager.getInstance().getForView(null, web);
        // A recycled bitmap cannot be drawn; in that case the thumbnail is cleared.
        if (snapshot != null && !snapshot.isRecycled()) {
            thumbView.setImageBitmap(snapshot);
        } else {
            thumbView.setImageBitmap(null);
        }
        String title = web.getTitle();
        // A null or empty title falls back to the new-tab string.
        titleView.setText(TextUtils.isEmpty(title) ? itemView.getContext().getString(R.string.new_tab) : title);
        // The home page shows a fixed label instead of its URL.
        urlView.setText(web.isHomePage() ? itemView.getContext().getString(R.string.html_page) : web.getUrl());

        if (activated) {
            int accent = ThemeManager.getInstance().getAccentColor();
            int textColor;
            // Active styling in mode seven picks the text and fill colors from night mode alone.
            // Otherwise, holder mode 0 gets accent text on a fixed fill, and any other holder mode
            // gets fixed text on an accent fill.
            if (ModeUtils.isModeSeven()) {
                textColor = ThemeManager.getInstance().loadNightMode() ? 0xFFFFFFFF : 0xFF000000;
                frame.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? 0x33F2F2F2 : 0xFFF2F2F2);
            } else {
                textColor = mode == 0 ? accent : 0xFFFFFFFF;
                frame.setBackgroundColor(mode == 0 ? 0xFFFFFFFF : accent);
            }
            // The stroke is dropped only when mode one is active and the holder mode is 2. Every
            // other active case gets width 2 in the accent color.
            frame.setStrokeWidth(ModeUtils.isModeOne() && mode == 2 ? 0f : 2f);
            frame.setStrokeColor(accent);
            titleView.setTextColor(textColor);
            urlView.setTextColor(textColor);
            // A RoundImageView thumbnail takes the accent as its border and leaves the close
            // button's tint untouched. Otherwise the close button is tinted with the text color.
            if (thumbView instanceof RoundImageView) {
                ((RoundImageView) thumbView).setBorderColor(accent);
            } else {
                closeView.setColorFilter(textColor);
            }
            if (iconView != null) {
                iconView.setColorFilter(textColor);
            }
        } else {
            int textColor;
            if (ModeUtils.isModeSeven()) {
                textColor = ThemeManager.getInstance().loadNightMode() ? 0xFFFFFFFF : 0xFF000000;
                frame.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? 0x33F2F2F2 : 0xFFF2F2F2);
                frame.setStrokeWidth(2f);
                frame.setStrokeColor(ThemeManager.getInstance().loadNightMode() ? 0x33F2F2F2 : 0xFFF2F2F2);
                titleView.setTextColor(textColor);
            } else {
                boolean modeOne = ModeUtils.isModeOne();
                // Holder mode 0 has its own text color. Other holder modes use one color under
                // mode one and another outside it.
                textColor = mode == 0 ? -6052957 : (modeOne ? 0xFF000000 : 0xFF999999);
                titleView.setTextColor(textColor);
                frame.setBackgroundColor(modeOne ? 0xFFF5F7F7 : ThemeManager.getInstance().getBackgroundColor());
                // A stroke is drawn only for a non-zero holder mode outside mode one. Otherwise
                // the width is set to 0, so a card rebound from the active state loses its accent
                // stroke.
                if (mode != 0 && !modeOne) {
                    frame.setStrokeWidth(2f);
                    frame.setStrokeColor(0xFF999999);
                } else {
                    frame.setStrokeWidth(0);
                }
            }
            urlView.setTextColor(textColor);
            if (thumbView instanceof RoundImageView) {
                ((RoundImageView) thumbView).setBorderColor(mode == 0 ? 0xFFDDDDDD : 0xFF999999);
            } else {
                closeView.setColorFilter(textColor);
            }
            if (iconView != null) {
                iconView.setColorFilter(textColor);
            }
        }
    }
}
