/*
 * Process-wide singleton over the "music_preference" store from BasePreferences, holding playback,
 * sorting, timer, headset, Bluetooth and lyrics settings. Each public getter pairs a private key
 * helper with a hard-coded default. Per-category sort settings fall back to older global keys when
 * no per-category value exists. On first creation the store is cleared of keys listed as obsolete,
 * and the app's default SharedPreferences are opened for one legacy fallback.
 */
package app.music.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.AppContext;
import util.VersionCheck;
import prefs.BasePreferences;

public class MusicPreferences extends BasePreferences {
    /**
     * Keys deleted from the store the first time the singleton is built.
     */
    private static final String[] obsoleteKeys = {"preference_clear_preference", "preference_music_set", "preference_music_id", "preference_last_version", "preference_sleep_time", "preference_sleep_end_time", "pref_show_lyric", "preference_theme_tab_index", "preference_recode_dialog_shown"};

    /**
     * The application's default SharedPreferences, read only as the fallback for the
     * desktop-lyrics flag.
     */
    private SharedPreferences preferences;

    private static MusicPreferences instance;

    /**
     * Lazily creates the single instance, taking the class lock only when no instance exists yet.
     */
    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    instance = new MusicPreferences();
                }
            }
        }
        return instance;
    }

    private MusicPreferences() {
        super("music_preference");
        // AppContext must already hold the Application before the first getInstance call.
        preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getApplication());
        // Runs once per process, because the constructor runs only for the first instance.
        removeObsoletePreferences();
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    private String playModeKey() {
        return "preference_play_mode";
    }

    private String sortReverseKey(int category) {
        // The category is appended as a number, so category -3 gives "pref_sort_reverse-3".
        return "pref_sort_reverse" + category;
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    private String sortStyleKey(int category) {
        return "pref_sort_style" + category;
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    private String folderSortReverseKey() {
        return "pref_folder_sort_reverse";
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    private String playlistSortReverseKey() {
        return "pref_playlist_sort_reverse";
    }

    private String playlistSortStyleKey() {
        return "pref_playlist_sort_style";
    }

    private String genreSortReverseKey() {
        return "pref_genre_sort_reverse";
    }

    private String genreSortStyleKey() {
        return "pref_genre_sort_style";
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    public String getFolderSortStyle() {
        return getString(folderSortStyleKey(), "music_folder_name");
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "title");
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }

    public String getGenreSortStyle() {
        return getString(genreSortStyleKey(), "genres");
    }

    public int getPlayMode() {
        return getInt(playModeKey(), 1);
    }

    public boolean isLockScreen() {
        // With nothing stored, the lock screen defaults to on unless VersionCheck.isNewerRelease()
        // is true.
        return getBoolean(lockScreenKey(), !VersionCheck.isNewerRelease());
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    public boolean isShowDesktopLyrics() {
        // If this store has no value, the same key in the default SharedPreferences decides, so an
        // older setting there survives until a new one is written here.
        return getBoolean(showDesktopLyricsKey(), preferences.getBoolean("show_desktop_lyrics", false));
    }

    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    public boolean isFolderSortReverse() {
        return getBoolean(folderSortReverseKey(), false);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    public boolean isGenreSortReverse() {
        return getBoolean(genreSortReverseKey(), false);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    public boolean isPlaylistSortReverse() {
        return getBoolean(playlistSortReverseKey(), false);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    public float getPlayPitch() {
        return getFloat(playPitchKey(), 1.0f);
    }

    private String playPitchKey() {
        return "preference_play_pitch";
    }

    public float getPlaySpeed() {
        return getFloat(playSpeedKey(), 1.0f);
    }

    private String playSpeedKey() {
        return "preference_play_speed";
    }

    public int getAfterTimerOperation() {
        return getInt(afterTimerOperationKey(), 1);
    }

    public void setPlayMode(int playMode) {
        putInt(playModeKey(), playMode);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    public int getPlaylistAddPosition() {
        return getInt(playlistAddPositionKey(), 1);
    }

    /**
     * A per-category key always wins. Without one, the default comes from the legacy recent-add
     * key for category -3, then from the legacy global key, then true only for -3. With nothing
     * stored, category 5 gives false and -3 gives true.
     */
    public boolean isSortReverse(int category) {
        boolean defaultValue;
        if (category == -3 && contains("pref_sort_recent_add_reverse")) {
            defaultValue = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            defaultValue = getBoolean("pref_sort_reverse", false);
        } else {
            defaultValue = category == -3;
        }
        return getBoolean(sortReverseKey(category), defaultValue);
    }

    /**
     * As in isSortReverse, the legacy recent-add key applies to -3 first, then the legacy global
     * style. The -5 default "track" applies only when no global style is stored. With nothing
     * stored, -3 gives "date", -5 gives "track" and the rest give "title".
     */
    public String getSortStyle(int category) {
        String defaultValue;
        if (category == -3 && contains("pref_sort_recent_add_style")) {
            defaultValue = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            defaultValue = getString("pref_sort_style", "title");
        } else if (category == -5) {
            defaultValue = "track";
        } else {
            defaultValue = category == -3 ? "date" : "title";
        }
        return getString(sortStyleKey(category), defaultValue);
    }


    public void setMusicProgress(int currentPosition, int duration) {
        // Stored as one string, "position&duration". Position 5000 with duration 180000 gives
        // "5000&180000", so any reader must split on '&'.
        putString(musicProgressKey(), currentPosition + "&" + duration);
    }

    public String getPlaylistSortStyle() {
        return getString(playlistSortStyleKey(), "default");
    }

    public boolean isSlidingSwitch() {
        return getBoolean(slidingSwitchKey(), true);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(headsetOutStopKey(), true);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    public void setSlidingSwitch(boolean isSliding) {
        putBoolean(slidingSwitchKey(), isSliding);
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    public void resetSortPreference(int category) {
        // Removing both keys sends isSortReverse and getSortStyle back to their fallback defaults
        // for that category.
        remove(sortStyleKey(category), sortReverseKey(category));
    }

    private void removeObsoletePreferences() {
        // All removals go through one editor and are applied only when at least one obsolete key
        // was present, which avoids a write when there is nothing to remove.
        SharedPreferences preferences = getPreferences();
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            boolean hasRemoved = false;
            for (String key : obsoleteKeys) {
                if (contains(key)) {
                    editor.remove(key);
                    hasRemoved = true;
                }
            }
            if (hasRemoved) {
                editor.apply();
            }
        }
    }
}
