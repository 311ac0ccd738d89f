package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Snapshots of views, and the look of the editors' tab strips.
 */
public class ViewBitmaps {

    /** The view as drawn now, at its own size; null before it is laid out. */
    public static Bitmap capture(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Tabs fill the width and keep their text as given. */
    public static void setupTabLayout(TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setInlineLabel(true);
    }

    public static void setup(TabLayout tabLayout) {
        setupTabLayout(tabLayout);
    }
}
