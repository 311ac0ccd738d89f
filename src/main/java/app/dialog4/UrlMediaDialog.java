/*
 * Offers to play a downloaded video identified by its file path. When the view is created, the
 * dialog reads the path from its arguments and then loads the local video list asynchronously,
 * picking out the entry with that path. The single play button passes the whole list and that
 * entry to PlaylistActions.addToPlaylist.
 */
package app.dialog4;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialogFragment;

import app.download.db.DownloadDao;
import app.music.util.EditTextUtil;
import app.music.util.PlaylistActions;
import util.ListUtils;
import app.playback.PlaybackController;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.resources.StringRes;
import util.MediaSetHelper;

import java.util.ArrayList;
import java.util.List;

public class UrlMediaDialog extends BaseDialogFragment {

    private String url;
    /**
     * The list starts empty, so a play click before loading finishes does nothing.
     */
    private List<MediaItem> playlist = new ArrayList<>();
    private MediaItem currentItem;

    public static UrlMediaDialog newInstance(String url) {
        UrlMediaDialog dialog = new UrlMediaDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Object loadData(Object param) {
        playlist = DownloadDao.getLocalVideos();
        // The loop does not stop at a match, so when paths repeat the last matching entry wins;
        // when nothing matches, currentItem stays null.
        for (MediaItem item : playlist) {
            if (TextUtils.equals(item.getFilePath(), url)) {
                currentItem = item;
            }
        }
        return playlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.confirmDialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // url must be set before loadDataAsync is called at the end of this method, because
            // loadData compares each file path with it.
            url = getArguments().getString("url");
        }
        TextView titleView = view.findViewById(ViewIds.dialogTitle);
        TextView messageView = view.findViewById(ViewIds.dialogMessage);
        titleView.setText(activity.getString(StringRes.download));
        messageView.setText(StringRes.playDownloadMessage);
        ((TextView) view.findViewById(ViewIds.dialogConfirm)).setText(StringRes.play);
        view.findViewById(ViewIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (!ListUtils.isEmpty(playlist)) {
                    // The last tag is derived from the recent media set and the chosen item before
                    // the list is queued.
                    PlaybackController.getInstance().setLastTag(EditTextUtil.getTitle(MediaSetHelper.createRecentSet(activity), currentItem));
                    PlaylistActions.addToPlaylist(activity, playlist, currentItem);
                }
            }
        });
        view.findViewById(ViewIds.dialogCancel).setVisibility(View.GONE);
        loadDataAsync();
    }
}
