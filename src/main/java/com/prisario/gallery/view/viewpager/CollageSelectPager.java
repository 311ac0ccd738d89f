/*
 * Full-screen black ViewPager that previews a list of images on top of the picker screen. The
 * constructor builds the pager hidden and adds it to the parent of the view with id bucket_layout,
 * so that view must exist when the object is created. show copies the list, rebuilds the pages and
 * jumps to the chosen image. getCurrentImage reads back the image on screen, and hide only makes
 * the pager gone while keeping the images.
 */
package com.prisario.gallery.view.viewpager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;
import app.res.IdRes;

/**
 * The collage picker's preview: a swipeable pager of the images laid over the picker's tabs and
 * album panel, below its title bar (back and the pick button), until it is hidden again.
 */
public class CollageSelectPager {

    private final Activity activity;
    private final ViewPager pager;
    /**
     * The adapter reads this list directly; it changes only in show, which notifies the adapter
     * right after.
     */
    private final List<ImageEntity> images = new ArrayList<>();

    public CollageSelectPager(Activity activity) {
        this.activity = activity;
        pager = new ViewPager(activity);
        pager.setBackgroundColor(0xFF000000);
        pager.setVisibility(View.GONE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page gets a new ImageView that destroyItem removes again, so no page
                // carries state from another image.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView);
                ImageLoader.loadImage(container.getContext(), images.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every existing page,
                // so a second show does not keep pages from the earlier list.
                return POSITION_NONE;
            }
        });
        ((ViewGroup) activity.findViewById(IdRes.bucket_layout).getParent()).addView(pager,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show(List<ImageEntity> list, int position) {
        images.clear();
        images.addAll(list);
        pager.getAdapter().notifyDataSetChanged();
        // false jumps without a swipe animation; ViewPager clamps a position past the end to the
        // last page.
        pager.setCurrentItem(position, false);
        pager.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return pager.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // The images stay in the list; the next show replaces them.
        pager.setVisibility(View.GONE);
    }

    public ImageEntity getCurrentImage() {
        int index = pager.getCurrentItem();
        // An empty list has no current image, so callers get null.
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }
}
