/*
 * Video control overlay fragment. When the view is created it binds the next button and its tap
 * area, then sizes the layout for the current orientation. Tapping either one asks the host
 * VideoPlayActivity to show a VideoPlayFragment. Side buttons, title and container margins are
 * recomputed on each configuration change.
 */
package app.video.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.resources.ResourceIdsG;
import app.resources.LayoutRes;

import app.util2.DensityUtils;
import util.VersionCheck;

public class VideoControlsFragment extends BaseFragment
        implements View.OnClickListener {

    public static VideoControlsFragment newInstance() {
        return new VideoControlsFragment();
    }

    private LinearLayout topContainer;
    private FrameLayout bottomContainer;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView titleText;

    /**
     * The five view fields must be assigned before updateLayoutForOrientation runs, since it
     * dereferences all of them. It is called last to set the initial state.
     */
    private void bindViews(View view) {
        view.findViewById(ResourceIdsG.nextButton).setOnClickListener(this);
        view.findViewById(ResourceIdsG.nextArea).setOnClickListener(this);
        topContainer = view.findViewById(ResourceIdsG.topContainer);
        bottomContainer = view.findViewById(ResourceIdsG.bottomContainer);
        leftButton = view.findViewById(ResourceIdsG.leftImage);
        rightButton = view.findViewById(ResourceIdsG.rightImage);
        titleText = view.findViewById(ResourceIdsG.titleText);
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    private void updateLayoutForOrientation(Configuration cfg) {
        // Side buttons and title are hidden in portrait, and also in landscape while in
        // multi-window mode. In that case the landscape margins below still apply.
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT ||
                activity.isMultiWindowMode()) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            // In landscape the title also depends on VersionCheck.isSupported, while the side
            // buttons always show.
            titleText.setVisibility(VersionCheck.isSupported() ? View.VISIBLE : View.GONE);
        }

        FrameLayout.LayoutParams topLp =
                (FrameLayout.LayoutParams) topContainer.getLayoutParams();
        FrameLayout.LayoutParams bottomLp =
                (FrameLayout.LayoutParams) bottomContainer.getLayoutParams();

        // Portrait pushes the top bar 100 dp down and insets the bottom bar 60 dp each side and
        // 100 dp from the bottom. Landscape clears the top margin and widens the side insets to
        // 120 dp.
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            topLp.setMargins(0, DensityUtils.dp2px(activity, 100.0f), 0, 0);
            bottomLp.setMargins(
                    DensityUtils.dp2px(activity, 60.0f),
                    0,
                    DensityUtils.dp2px(activity, 60.0f),
                    DensityUtils.dp2px(activity, 100.0f));
        } else {
            topLp.setMargins(0, 0, 0, 0);
            bottomLp.setMargins(
                    DensityUtils.dp2px(activity, 120.0f),
                    0,
                    DensityUtils.dp2px(activity, 120.0f),
                    DensityUtils.dp2px(activity, 0.0f));
        }

        // Setting the params back makes the containers lay out again with the new margins.
        topContainer.setLayoutParams(topLp);
        bottomContainer.setLayoutParams(bottomLp);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.videoControls;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedState) {
        bindViews(view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Casting activity assumes the host is VideoPlayActivity. Any other host throws
        // ClassCastException on tap.
        if (id == ResourceIdsG.nextButton || id == ResourceIdsG.nextArea) {
            ((VideoPlayActivity) activity)
                    .showFragment(VideoPlayFragment.newInstance());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the fragment's current resource configuration rather than newConfig for the new
        // orientation.
        updateLayoutForOrientation(getResources().getConfiguration());
    }
}
