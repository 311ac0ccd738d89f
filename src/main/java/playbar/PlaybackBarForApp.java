/*
 * A bar showing the title of the item PlaybackRouter holds and a play/pause button whose selected
 * state mirrors PlaybackController.isPlaying. Both are read again when the view is built and on
 * each resume. A tap toggles playback through the controller and flips the button immediately.
 */
package playbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseFragment;

import app.playback.PlaybackController;
import app.player.PlaybackRouter;

/**
 * Bar of the download and URL screens while a video plays in the background (render target
 * type 3): the playing item's title and a play/pause button.
 */
public class PlaybackBarForApp extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView playButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_playback_bar;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.app_bar_title);
        playButton = rootView.findViewById(R.id.app_bar_play);
        playButton.setOnClickListener(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        MediaItem item = PlaybackRouter.getInstance().getCurrentItem();
        // With no current item the title is cleared instead of keeping the previous text.
        titleView.setText(item == null ? null : item.getTitle());
        playButton.setSelected(PlaybackController.getInstance().isPlaying());
    }

    @Override
    public void onClick(View v) {
        PlaybackController.getInstance().togglePlayPause();
        // The button is flipped locally instead of re-reading the controller, so it changes at
        // once; the next refresh on resume resets it to the controller's actual state.
        playButton.setSelected(!playButton.isSelected());
    }
}
