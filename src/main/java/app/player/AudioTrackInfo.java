/*
 * Keeps only the audio tracks from a player's full track array, keyed by each track's position in
 * that array. It also maps list rows back to those positions. setTrackInfo rebuilds the map and
 * stores the selected position. The getters turn a row into a key with keyAt, so rows follow
 * ascending key order.
 */
package app.player;

import android.util.Log;
import android.util.SparseArray;

import util.Logger;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class AudioTrackInfo {
    private SparseArray<IjkTrackInfo> tracks = new SparseArray<>();
    private int selectedIndex;

    public int getSelectedPosition() {
        // Gives the row of the selected track, or a negative value from indexOfKey when the stored
        // position holds no audio track.
        return tracks.indexOfKey(selectedIndex);
    }

    public int getTrackId(int index) {
        // With keys {1, 3}, row 1 yields 3; any row at or past the count yields -1.
        return index < getTrackCount() ? tracks.keyAt(index) : -1;
    }

    public String getTrackLanguage(int index) {
        return index < getTrackCount() ? tracks.get(getTrackId(index)).getLanguage() : " ";
    }

    public String getTrackTitle(int index) {
        return index < getTrackCount() ? tracks.get(getTrackId(index)).getTitle() : "";
    }

    public int getTrackCount() {
        return tracks.size();
    }

    // 使用指定的IjkTrackInfo数组来设置轨道信息
    public void setTrackInfo(IjkTrackInfo[] tracks, int selectedIndex) {
        if (Logger.DEBUG) {
            Log.e("AudioTrackInfo", "setTrackInfo: " + selectedIndex);
        }

        this.tracks.clear();
        this.selectedIndex = selectedIndex;
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                // 只保留音频轨道，以其在数组中的位置为键
                IjkTrackInfo trackInfo = tracks[i];
                if (trackInfo != null
                        && trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    // The key is i, the index in the array passed in, so a track id matches its
                    // position there even after non-audio entries are skipped.
                    this.tracks.put(i, trackInfo);
                }
            }
        }
    }
}
