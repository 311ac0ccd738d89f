/*
 * Covers the video with an opaque black layer that does not claim touches for the base class. A
 * tap on the layer hides it.
 */
package video.overlay;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.music.activity.video.VideoPlayActivity;

import app.resources.LayoutRes;
import app.resources.StringRes;
import util.ToastUtils;

/**
 * 攔截觸摸，點擊時關閉
 */
public class TapDismissOverlay extends VideoOverlay implements View.OnClickListener {
    public TapDismissOverlay(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.tapDismissOverlay, null);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void hide() {
        // The hint toast appears only when something that is actually attached gets hidden, so
        // repeated hide calls show it once.
        if (isAttached()) {
            ToastUtils.show(activity, StringRes.tapDismissHint);
        }
        super.hide();
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0xFF000000);
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }
}
