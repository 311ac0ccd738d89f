/*
 * Playback overlay fragment that inflates the video play layout and wires a close button and a
 * larger close area to the same handler. Either tap asks the host VideoPlayActivity to close the
 * fragment, the reverse of the controls fragment showing it.
 */
package app.video.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.resources.ResourceIdsG;
import app.resources.LayoutRes;

public class VideoPlayFragment extends BaseFragment implements View.OnClickListener {

    public static VideoPlayFragment newInstance() {
        return new VideoPlayFragment();
    }

    private void bindViews(View view) {
        view.findViewById(ResourceIdsG.closeButton).setOnClickListener(this);
        view.findViewById(ResourceIdsG.closeArea).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.videoPlay;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedState) {
        bindViews(view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both ids close the fragment. The cast requires the host activity to be
        // VideoPlayActivity.
        if (id == ResourceIdsG.closeButton || id == ResourceIdsG.closeArea) {
            ((VideoPlayActivity) activity).closeFragment();
        }
    }
}
