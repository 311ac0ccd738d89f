/*
 * A SquareCornerFrameLayout showing up to four cover thumbnails for a list of groups. A stack mark
 * appears when there is more than one cover, and a placeholder appears when there is none.
 * bindCovers fills one slot per cover and hides the unused slots. Each cover is loaded through
 * ImageLoader, or shown as the placeholder when its path is empty. restartAnimation replays a
 * short fade-in.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.image.ImageLoader;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.square.SquareCornerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupCoverView extends SquareCornerFrameLayout {

    private AlphaAnimation fadeAnimation;
    /**
     * Slot i shows covers.get(i), so covers past the fourth are never shown.
     */
    private final List<ImageView> thumbViews;
    private final View countBadge;


    public GroupCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(StringIds.view_group_cover, this);
        thumbViews = new ArrayList<>();
        thumbViews.add(findViewById(IdRes.cover_image_1));
        thumbViews.add(findViewById(IdRes.cover_image_2));
        thumbViews.add(findViewById(IdRes.cover_image_3));
        thumbViews.add(findViewById(IdRes.cover_image_4));
        countBadge = findViewById(IdRes.cover_stack_mark);
        initAnimation();
    }

    private void initAnimation() {
        // Fades from 40% to full opacity over 300 ms at a constant rate.
        fadeAnimation = new AlphaAnimation(0.4f, 1.0f);
        fadeAnimation.setDuration(300);
        fadeAnimation.setInterpolator(new LinearInterpolator());
    }

    public void bindCovers(Context context, List<GroupEntity> covers) {
        int coverCount = covers.size();
        // For example, 3 covers show the stack mark and slots 0 to 2, and hide slot 3.
        countBadge.setVisibility(coverCount > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < thumbViews.size(); i++) {
            ImageView thumbView = thumbViews.get(i);
            // An empty list still shows slot 0 with the placeholder, and every other slot is
            // hidden.
            if (i == 0 && coverCount == 0) {
                thumbView.setImageResource(DrawableRes.cover_placeholder);
                thumbView.setVisibility(View.VISIBLE);
            } else if (i < coverCount) {
                thumbView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(covers.get(i).getPath())) {
                    thumbView.setImageResource(DrawableRes.cover_placeholder);
                } else {
                    ImageLoader.loadAlbumCover(context, covers.get(i), thumbView);
                }
            } else {
                thumbView.setVisibility(View.GONE);
            }
        }
    }

    public void restartAnimation() {
        // Clearing first makes the fade start again from 40% even while a previous fade is still
        // running.
        clearAnimation();
        startAnimation(fadeAnimation);
    }
}
