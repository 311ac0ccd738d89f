/*
 * Single-method callback that receives a bitmap to show as a background.
 */
package app.callback;

import android.graphics.Bitmap;

public interface BackgroundView {
    void setImageBg(Bitmap bitmap);
}
