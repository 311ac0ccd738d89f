/*
 * Builds one card in code: a padded frame holding an elevated vertical card, whose fixed-height
 * header row of icon, title and close button sits above a thumbnail that takes the remaining
 * height. Taps go back to the owning DeckView: the card body reports a click and the close button
 * a dismissal. The key field ties the card to its item; bindData sets it, and setThumbnail accepts
 * a bitmap only for that key, so a late image load for another item is ignored.
 */
package com.prisario.stackview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One card of a DeckView: child 0 is the card (a header with icon, title and close button above
 * the item's thumbnail). A tap selects the item, the close button dismisses it.
 */
public class DeckChildView<T> extends FrameLayout {
    private final DeckView<T> deckView;
    private final LinearLayout card;
    private final ImageView iconView;
    private final TextView titleView;
    private final ImageView closeView;
    private final ImageView thumbnailView;
    /**
     * Package-visible so the deck can reassign the item when it reuses this card; null until one
     * is set.
     */
    T key;

    DeckChildView(Context context, DeckView<T> deckView) {
        super(context);
        this.deckView = deckView;
        // Sizes below are given in dp and multiplied by the display density to get pixels.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        // Padding on the left, top and right only; the card reaches the bottom edge of the frame.
        setPadding(padding, padding, padding, 0);

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setElevation(4 * density);
        addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, 0, 0, 0);
        // The header is a fixed 44dp tall; the thumbnail below gets whatever height is left.
        card.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        iconView = new ImageView(context);
        // Stays hidden until bindData receives a non-null icon.
        iconView.setVisibility(View.GONE);
        header.addView(iconView, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 gives the title the space between icon and close button, and long
        // titles are cut with an ellipsis at the end.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        header.addView(closeView, new LinearLayout.LayoutParams((int) (44 * density), ViewGroup.LayoutParams.MATCH_PARENT));

        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1 makes the thumbnail fill the card below the header.
        card.addView(thumbnailView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deck passes the key on to its callback only when the key is non-null.
                DeckChildView.this.deckView.onChildClicked(DeckChildView.this);
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deck adds the card's position in its column before reporting the dismissal.
                DeckChildView.this.deckView.onChildDismissed(DeckChildView.this);
            }
        });
    }

    void setNightMode(boolean nightMode) {
        // Switches between a dark and a light pair of colours; the deck applies this on every
        // rebuild.
        card.setBackgroundColor(nightMode ? 0xFF2B2F36 : 0xFFFFFFFF);
        thumbnailView.setBackgroundColor(nightMode ? 0xFF171B21 : 0xFFEFF5FF);
    }

    public T getKey() {
        return key;
    }

    /** Shows the item: icon (hidden when null), title and its colour. */
    public void bindData(T key, Drawable icon, String title, int titleColor) {
        this.key = key;
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
    }

    /** Sets the thumbnail when the card still shows key; a null bitmap clears it. */
    public void setThumbnail(T key, Bitmap bitmap) {
        // A bitmap for a key the card no longer shows is dropped, as is any call with a null key.
        if (key != null && key.equals(this.key)) {
            thumbnailView.setImageBitmap(bitmap);
        }
    }
}
