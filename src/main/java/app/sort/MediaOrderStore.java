/*
 * Builds and applies the ordering for lists of MediaItem. create reads a stored sort style and
 * reverse flag, then picks a concrete subclass that supplies compare. sort then runs
 * Collections.sort with that subclass and reverses the whole list if the flag is set. Location 0
 * reads per-set music preferences keyed by setId, while any other location reads one global video
 * setting.
 */
package app.sort;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import itemsort.AlbumSorter;
import itemsort.ArtistSorter;
import itemsort.DateSorter;
import itemsort.DefaultSorter;
import itemsort.FolderPathSorter;
import itemsort.NoneSorter;
import itemsort.TrackSorter;
import itemsort.VideoDateSorter;
import itemsort.VideoDefaultSorter;
import itemsort.VideoDurationSorter;
import itemsort.VideoSizeSorter;
import itemsort.YearSorter;

import app.music.util.MusicPreferences;
import app.music.util.SettingsManager;

public abstract class MediaOrderStore implements SortKeyed<MediaItem>, Comparator<MediaItem> {

    /**
     * Defaults to false, so an instance never given a flag through setReverse sorts ascending.
     */
    private boolean reverse;

    // location 0 is the music library, anything else is video
    public static MediaOrderStore create(int location, int setId) {
        // An unrecognised or null style fails every equals check and falls to DefaultSorter, so
        // any stored value yields a comparator.
        if (location == 0) {
            String sortStyle = MusicPreferences.getInstance().getSortStyle(setId);
            boolean sortReverse = MusicPreferences.getInstance().isSortReverse(setId);
            MediaOrderStore comparator;
            if ("track".equals(sortStyle)) {
                comparator = new TrackSorter();
            } else if ("date".equals(sortStyle)) {
                comparator = new DateSorter();
            } else if ("artist".equals(sortStyle)) {
                comparator = new ArtistSorter();
            } else if ("album".equals(sortStyle)) {
                comparator = new AlbumSorter();
            } else if ("folder_path".equals(sortStyle)) {
                comparator = new FolderPathSorter();
            } else if ("year".equals(sortStyle)) {
                comparator = new YearSorter();
            } else {
                comparator = new DefaultSorter();
            }
            comparator.setReverse(sortReverse);
            return comparator;

        } else {
            // setId -2 returns NoneSorter before the settings are read, so its reverse flag stays
            // false whatever the stored video setting says.
            if (setId == -2) {
                return new NoneSorter();
            }
            String sortStyle = SettingsManager.getInstance().getSortStyle();
            boolean sortReverse = SettingsManager.getInstance().isSortReverse();
            MediaOrderStore comparator;
            if ("video_size".equals(sortStyle)) {
                comparator = new VideoSizeSorter();
            } else if ("video_duration".equals(sortStyle)) {
                comparator = new VideoDurationSorter();
            } else if ("video_date".equals(sortStyle)) {
                comparator = new VideoDateSorter();
            } else {
                comparator = new VideoDefaultSorter();
            }
            comparator.setReverse(sortReverse);
            return comparator;
        }
    }

    public void sort(List<MediaItem> data) {
        Collections.sort(data, this);
        // Reversal happens after a stable ascending sort, so items that compare equal also swap
        // their relative order when reverse is set.
        if (reverse) {
            Collections.reverse(data);
        }
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public static MediaOrderStore get(int location, int setId) {
        // Delegates to create, so each call builds a fresh instance and rereads the preferences.
        return create(location, setId);
    }

    /** Case-insensitive text order with empty values last. */
    public static int compareText(String a, String b) {
        // Example: compareText(null, "b") gives 1 and compareText("", null) gives 0, so blank
        // values gather after all non-blank ones in ascending order.
        boolean emptyA = a == null || a.isEmpty();
        boolean emptyB = b == null || b.isEmpty();
        if (emptyA || emptyB) {
            return emptyA == emptyB ? 0 : emptyA ? 1 : -1;
        }
        return a.compareToIgnoreCase(b);
    }

    public void update(List<MediaItem> data) {
        // Same as sort: the list is reordered in place.
        sort(data);
    }
}
