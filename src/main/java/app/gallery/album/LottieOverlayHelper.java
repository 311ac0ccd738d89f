/*
 * Shows and hides a Lottie loading animation inside a ConstraintLayout. The view is created on the
 * first show and cached in the root's tag under IdRes.k9, so later show and hide calls act on that
 * same view.
 */
package app.gallery.album;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.bridge.LoadingOverlay;
import app.res.IdRes;
import app.res.StringIds;

public class LottieOverlayHelper implements LoadingOverlay {
    @Override
    public void show(Activity activity, ConstraintLayout root) {
        LottieAnimationView view = (LottieAnimationView) root.getTag(IdRes.k9);
        if (view == null) {
            // attachToRoot is false so that the view can be added below with its own wrap-content
            // params.
            view = (LottieAnimationView) activity.getLayoutInflater().inflate(StringIds.f4, root, false);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // Constrain the animation to the parent on all sides.
            params.topToTop = 0;
            params.bottomToBottom = 0;
            params.startToStart = 0;
            params.endToEnd = 0;
            root.addView(view, params);
            // The cached tag is what stops repeated shows from adding a second animation. setTag
            // with an int key requires a resource id.
            root.setTag(IdRes.k9, view);
        }
        view.setVisibility(View.VISIBLE);
        view.playAnimation();
    }

    @Override
    public void hide(Activity activity, ConstraintLayout root) {
        LottieAnimationView view = (LottieAnimationView) root.getTag(IdRes.k9);
        // Calling hide before any show finds no tag and does nothing. Once shown, the view stays
        // attached; hide only pauses it and makes it GONE.
        if (view != null) {
            view.pauseAnimation();
            view.setVisibility(View.GONE);
        }
    }
}
