/*
 * Shows the video player's control overlay. It has two views visible only in landscape, top and
 * bottom bars whose margins depend on orientation, two labels showing the fast-forward step from
 * VideoSettings, and an action button that swaps in VideoPlayActionFragment through the host
 * VideoPlayActivity. setupView binds every view field once. After that, margins and visibility are
 * reapplied on each configuration change, and updateCountText can be called again to refresh the
 * labels. The public methods therefore need the views bound first.
 */
package video.overlay2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.res.IdRes;
import app.res.StringIds;

import ui.BaseFragment;

import videoplayer.VideoSettings;

import app.util2.DensityUtils;

public class VideoPlayControlsFragment extends BaseFragment {
    private FrameLayout bottomLayout;
    private LinearLayout topLayout;
    private TextView countTextTop, countTextBottom;
    private ImageView leftIcon, rightIcon;
    private View primaryView, secondaryView;
    /**
     * Mirrors the current orientation; set in bindViews and again on each configuration change.
     */
    private boolean landscape = false;

    public static VideoPlayControlsFragment newInstance() {
        return new VideoPlayControlsFragment();
    }

    private void bindViews(@NonNull View view) {
        primaryView = view.findViewById(IdRes.primary_landscape_view);
        secondaryView = view.findViewById(IdRes.secondary_landscape_view);
        leftIcon = view.findViewById(IdRes.left_icon);
        rightIcon = view.findViewById(IdRes.right_icon);
        countTextTop = view.findViewById(IdRes.count_text_top);
        countTextBottom = view.findViewById(IdRes.count_text_bottom);
        landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        primaryView.setVisibility(landscape ? View.VISIBLE : View.GONE);
        secondaryView.setVisibility(landscape ? View.VISIBLE : View.GONE);
        view.findViewById(IdRes.action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoPlayActivity) activity).replaceFragment(VideoPlayActionFragment.newInstance());
            }
        });
        topLayout = view.findViewById(IdRes.top_layout);
        bottomLayout = view.findViewById(IdRes.bottom_layout);
        // Must run after topLayout and bottomLayout are assigned just above, since applyMargins
        // dereferences both.
        applyMargins(getResources().getConfiguration());
        updateCountText();
    }

    /**
     * Portrait gives the top bar a 100dp top margin and the bottom bar 60dp on each side plus
     * 100dp below. Landscape removes the top margin and gives the bottom bar 120dp side margins
     * with none below. The casts need both bars to sit in a FrameLayout.
     */
    private void applyMargins(Configuration config) {
        FrameLayout.LayoutParams paramsTop = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
        FrameLayout.LayoutParams paramsBottom = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        boolean isPortrait = (config.orientation == Configuration.ORIENTATION_PORTRAIT);
        if (isPortrait) {
            paramsTop.setMargins(0, DensityUtils.dp2px(activity, 100), 0, 0);
            paramsBottom.setMargins(DensityUtils.dp2px(activity, 60), 0, DensityUtils.dp2px(activity, 60), DensityUtils.dp2px(activity, 100));
        } else {
            paramsTop.setMargins(0, 0, 0, 0);
            paramsBottom.setMargins(DensityUtils.dp2px(activity, 120), 0, DensityUtils.dp2px(activity, 120), DensityUtils.dp2px(activity, 0));
        }
        // The params are changed in place; setting them back makes the views request a new layout.
        topLayout.setLayoutParams(paramsTop);
        bottomLayout.setLayoutParams(paramsBottom);
    }

    @Override
    protected int getLayoutRes() {
        return StringIds.video_play_controls;
    }

    @Override
    protected void setupView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        bindViews(root);
    }

    /**
     * Two-digit steps get 9sp text and smaller ones 11sp, so 10 shows at 9 and 5 at 11. Both
     * labels always show the same value.
     */
    public void updateCountText() {
        int fastForwardTime = VideoSettings.getInstance().getFastForwardTime();
        if (fastForwardTime > 9) {
            countTextTop.setTextSize(9);
            countTextBottom.setTextSize(9);
        } else {
            countTextTop.setTextSize(11);
            countTextBottom.setTextSize(11);
        }
        countTextTop.setText(String.valueOf(fastForwardTime));
        countTextBottom.setText(String.valueOf(fastForwardTime));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins come from the current resources, while visibility comes from newConfig; both
        // touch views assigned in bindViews.
        applyMargins(getResources().getConfiguration());
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        primaryView.setVisibility(landscape ? View.VISIBLE : View.GONE);
        secondaryView.setVisibility(landscape ? View.VISIBLE : View.GONE);
    }
}
