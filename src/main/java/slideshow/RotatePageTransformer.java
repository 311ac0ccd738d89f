/*
 * Spins pages about their vertical centre line by 180 degrees per page of offset and hides them
 * once past 90 degrees, while scaling them down and back up.
 */
package slideshow;

import android.view.View;

public class RotatePageTransformer extends BasePageTransformer {

    @Override
    protected void applyTransform(View view, float position) {
        float rotation = 180.0f * position;
        view.setAlpha((rotation > 90.0f || rotation < -90.0f) ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);

        // Shrinks to 0.7 at half a page away, then grows back.
        float scaleF = 0.3f;
        float scale;

        // Example: at -0.25 the scale is 1 - 0.3 × 0.5 = 0.85; at 0.75 it is 0.7 + 0.3 × 0.5 =
        // 0.85; at 1 it is back to 1.
        if (position < 0.0f) {
            if (position > -0.5f) {
                scale = 1.0f - scaleF * position / -0.5f;
            } else {
                scale = 0.7f + scaleF * (position + 0.5f) / -0.5f;
            }
        } else {
            if (position > 0.5f) {
                scale = 0.7f + scaleF * (position - 0.5f) / 0.5f;
            } else {
                scale = 1.0f - scaleF * position / 0.5f;
            }
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotationY(rotation);
    }
}
