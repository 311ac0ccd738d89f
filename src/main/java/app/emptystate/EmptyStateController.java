/*
 * Switches a RecyclerView and a lazily inflated empty-state placeholder between visible and gone.
 * The stub is inflated on the first showEmptyView call, and only then are the text, button,
 * description and image settings read, so the setters must run before that call. Both show methods
 * post their visibility swap to the recycler's message queue instead of changing it at once.
 * applyTheme colors the placeholder's button and image through ThemeManager tags, and runs again
 * on first inflation with the stored or current theme.
 */
package app.emptystate;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import resources.ResourceIds;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

public class EmptyStateController {

    private RecyclerView recyclerView;
    private View emptyView;
    private ViewStub stub;
    private boolean showText;
    private String emptyText;
    private boolean showButton;
    private int imageRes;
    private String description;
    private boolean imageEnabled = false;

    private Theme theme;
    private View.OnClickListener buttonClickListener;

    public EmptyStateController(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.stub = viewStub;
    }

    /**
     * Does nothing until the placeholder has been inflated; before that the recycler keeps
     * whatever visibility it has.
     */
    public void showRecycler() {
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Always stores the theme so a later first inflation uses it; when the view already exists,
     * ThemeManager walks it and this applier handles only the "emptyButton" and "empty_image"
     * tags, returning false for any other tag.
     */
    public void applyTheme(Theme theme) {
        this.theme = theme;
        if (emptyView != null) {
            ThemeManager.getInstance().apply(emptyView, new ThemeApplier() {
                @Override
                public boolean interpretTag(Theme theme, Object tag, View view) {
                    if ("emptyButton".equals(tag)) {
                        ((TextView) view).setTextColor(theme.getPrimaryColor());
                        // Rounded, stroked background built from dp sizes 4 and 1 and the theme's
                        // primary and secondary colors.
                        ViewUtils.setBackground(view, DrawableUtils.createStrokedRound(DensityUtils.dp(view.getContext(), 4.0F), DensityUtils.dp(view.getContext(), 1.0F), theme.getPrimaryColor(), theme.getSecondaryColor()));
                        return true;
                    } if ("empty_image".equals(tag)) {
                        // Dark themes tint the image black at alpha 102 of 255 (40%), light themes
                        // white at alpha 128 (about 50%).
                        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isDark() ? Color.argb(102, 0, 0, 0) : Color.argb(128, 255, 255, 255)));
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setImageRes(int image) {
        this.imageRes = image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageEnabled(boolean imageEnabled) {
        this.imageEnabled = imageEnabled;
    }

    /**
     * The null check keeps the ViewStub from being inflated twice, which it allows only once;
     * later calls skip straight to the posted visibility swap.
     */
    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = stub.inflate();
            TextView t = emptyView.findViewById(ResourceIds.emptyButton);
            // showText decides whether the view with id emptyButton is shown and gets the text and
            // click listener; showButton below decides the emptyTip view.
            if (showText) {
                if (emptyText != null) t.setText(emptyText);
                t.setVisibility(View.VISIBLE);
                if (buttonClickListener != null) {
                    t.setOnClickListener(buttonClickListener);
                }
            } else {
                t.setVisibility(View.GONE);
            }
            emptyView.findViewById(ResourceIds.emptyTip).setVisibility(showButton ? View.VISIBLE : View.GONE);
            if (description != null) {
                ((TextView) emptyView.findViewById(ResourceIds.emptyDescription)).setText(description);
            }
            ImageView imageView = emptyView.findViewById(ResourceIds.emptyImage);
            // Enabled images get the tag "ignore" and full opacity, others the tag "itemTextColor"
            // and half opacity; the tag is what theme appliers match on.
            imageView.setTag(imageEnabled ? "ignore" : "itemTextColor");
            imageView.setAlpha(imageEnabled ? 1.0f : 0.5f);
            // An imageRes of 0 means no image, so the view is hidden rather than left empty.
            if (imageRes != 0)
                imageView.setImageResource(imageRes);
            else
                imageView.setVisibility(View.GONE);
            // Falls back to ThemeManager's current theme when applyTheme was never called.
            if (theme == null) {
                applyTheme(ThemeManager.getInstance().getTheme());
            } else {
                applyTheme(theme);
            }
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
