/*
 * Shows the video player's action overlay, inflated from StringIds.video_play_action, whose close
 * button asks the host VideoPlayActivity to close the overlay. VideoPlayControlsFragment opens it
 * through replaceFragment.
 */
package video.overlay2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.res.IdRes;
import app.res.StringIds;

import ui.BaseFragment;

public class VideoPlayActionFragment extends BaseFragment {


    public static VideoPlayActionFragment newInstance() {
        return new VideoPlayActionFragment();
    }

    private void bindViews(@NonNull View view) {
        // The cast requires the fragment to be hosted by VideoPlayActivity; any other host throws
        // ClassCastException on the first tap.
        view.findViewById(IdRes.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoPlayActivity) activity).closeOverlayFragment();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return StringIds.video_play_action;
    }

    @Override
    protected void setupView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        bindViews(root);
    }
}
