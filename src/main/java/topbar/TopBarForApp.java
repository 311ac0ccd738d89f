package topbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.player.PlaybackRouter;

/**
 * Bar of the download and URL screens while the video plays elsewhere (render target type 4):
 * the playing item's title; a tap returns to the player.
 */
public class TopBarForApp extends BaseFragment implements View.OnClickListener {
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_top_bar;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.app_bar_title);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaItem item = PlaybackRouter.getInstance().getCurrentItem();
        titleView.setText(item == null ? null : item.getTitle());
    }

    @Override
    public void onClick(View v) {
        VideoPlayActivity.launch(activity, true, false);
    }
}
