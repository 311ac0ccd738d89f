/*
 * Shows brief text for hints or a scale percentage and hides it 500 ms after the last call. Each
 * call removes the pending hide before posting a new one, so rapid calls keep the text on screen.
 * The overlay reports that it does not consume touches and uses a transparent background.
 */
package video.overlay;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import com.prisario.music.activity.video.VideoPlayActivity;

public class TextOverlay extends VideoOverlay {

    private TextView textView;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public TextOverlay(VideoPlayActivity playActivity) {
        super(playActivity);
    }

    public void showText(String text) {
        show();
        textView.setText(text);

        if (hideRunnable != null) {
            textView.removeCallbacks(hideRunnable);
        }
        // Plain text uses 36 sp, while percentages use the larger 56 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        textView.postDelayed(hideRunnable, 500);
    }

    @SuppressLint("SetTextI18n")
    public void showPercent(float percent) {
        show();
        // The cast truncates: 0.756 shows as 75%, and 1.5 as 150%.
        textView.setText((int)(percent * 100) + "%");

        if (hideRunnable != null) {
            textView.removeCallbacks(hideRunnable);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        textView.postDelayed(hideRunnable, 500);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.textOverlay, null);
        textView = view.findViewById(ResourceIdsG.overlayText);
        return view;
    }

    @Override
    public void hide() {
        super.hide();

    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }

    public void showHint(String text) {
        showText(text);
    }

    public void showScale(float scale) {
        showPercent(scale);
    }
}
