package trackdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioTrackInfo;
import app.playback.PlaybackController;
import util.BundleUtil;

/**
 * Chooses the audio track of the playing video. The rows come from BundleUtil "datas": row 0 is
 * "off", row i is the player's track i - 1 (AudioTrackInfo order). The chosen row is kept on the
 * item (MediaItem.audioTrackIndex).
 */
public class AudioTrackDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private List<String> datas;

    public static AudioTrackDialog newInstance(int selectIndex) {
        AudioTrackDialog dialog = new AudioTrackDialog();
        Bundle args = new Bundle();
        args.putInt("selectIndex", selectIndex);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        datas = BundleUtil.getData("datas", true);
        if (datas == null) {
            datas = new ArrayList<>();
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, datas));
        int selectIndex = getArguments() == null ? -1 : getArguments().getInt("selectIndex", -1);
        if (selectIndex >= 0 && selectIndex < datas.size()) {
            listView.setItemChecked(selectIndex, true);
        }
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem item = PlaybackController.getInstance().getCurrentMusic();
        if (item != null) {
            item.setAudioTrackIndex(position);
        }
        AudioTrackInfo info = PlaybackController.getInstance().getPlayerInfo();
        // 0 turns the audio off; the engine takes the player's track id for the others.
        PlaybackController.getInstance().selectAudioTrack(position == 0 || info == null ? 0 : info.getTrackId(position - 1));
        dismiss();
    }
}
