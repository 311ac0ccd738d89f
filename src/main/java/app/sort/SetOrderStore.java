/*
 * Chooses and applies the ordering for lists of MediaSet. For location 0, create switches on setId
 * to read one of several music preference pairs (a style and a reverse flag) and maps the style
 * string to a concrete subclass. Any other location uses the single video folder setting. The
 * returned instance sorts with its own compare and then reverses the list when its flag is set,
 * and getSortName exposes the subclass's sort key.
 */
package app.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import albumsort.ArtistSetSorter;
import albumsort.DateSetSorter;
import albumsort.DefaultSetSorter;
import albumsort.TrackCountSetSorter;
import albumsort.YearSetSorter;

import artistsort.ArtistAlbumCountComparator;
import app.media.sort.ArtistComparator;
import artistsort.ArtistMusicCountComparator;

import genresort.SetDefaultSorter;
import genresort.SetMusicCountSorter;

import media.folder.sort.MusicFolderAmountComparator;
import media.folder.sort.MusicFolderDateComparator;
import media.folder.sort.MusicFolderNameComparator;
import media.folder.sort.VideoFolderAmountComparator;
import media.folder.sort.VideoFolderDateComparator;
import media.folder.sort.VideoFolderNameComparator;

import media.sort.SortByAmount;
import media.sort.SortByDate;
import media.sort.SortByIndex;
import media.sort.SortByName;

import app.music.util.MusicPreferences;
import app.music.util.SettingsManager;

public abstract class SetOrderStore implements SortKeyed<MediaSet>, Comparator<MediaSet> {

    /**
     * Set by create from the chosen preference; it stays false until setReverse is called.
     */
    private boolean reverse;

    // location 0 is the music library, anything else is video
    public static SetOrderStore create(int location, int setId) {
        if (location == 0) {
            String comparatorSort;
            boolean sortReverse;
            SetOrderStore comparator;
            // Only setIds -4, -5, -8, -6 and -16 are handled. Each of these cases assigns
            // comparatorSort, sortReverse and comparator before the shared setReverse call after
            // the switch, so a new case must set all three or return early.
            switch (setId) {
                case -4:
                    comparatorSort = MusicPreferences.getInstance().getArtistSortStyle();
                    sortReverse = MusicPreferences.getInstance().isArtistSortReverse();
                    if ("music_count".equals(comparatorSort)) {
                        comparator = new ArtistMusicCountComparator();
                    } else if ("album_count".equals(comparatorSort)) {
                        comparator = new ArtistAlbumCountComparator();
                    } else {
                        comparator = new ArtistComparator();
                    }
                    break;
                case -5:
                    comparatorSort = MusicPreferences.getInstance().getAlbumSortStyle();
                    sortReverse = MusicPreferences.getInstance().isAlbumSortReverse();
                    // Styles are matched as exact literal strings, including the ones with
                    // parentheses. A stored value that differs in case or spacing falls through to
                    // DefaultSetSorter.
                    if ("count(musictbl._id)".equals(comparatorSort)) {
                        comparator = new TrackCountSetSorter();
                    } else if ("year".equals(comparatorSort)) {
                        comparator = new YearSetSorter();
                    } else if ("max(date)".equals(comparatorSort)) {
                        comparator = new DateSetSorter();
                    } else if ("artist".equals(comparatorSort)) {
                        comparator = new ArtistSetSorter();
                    } else {
                        comparator = new DefaultSetSorter();
                    }
                    break;
                case -8:
                    comparatorSort = MusicPreferences.getInstance().getGenreSortStyle();
                    sortReverse = MusicPreferences.getInstance().isGenreSortReverse();
                    if ("music_count".equals(comparatorSort)) {
                        comparator = new SetMusicCountSorter();
                    } else {
                        comparator = new SetDefaultSorter();
                    }
                    break;
                case -6:
                    comparatorSort = MusicPreferences.getInstance().getFolderSortStyle();
                    sortReverse = MusicPreferences.getInstance().isFolderSortReverse();
                    if ("music_folder_amount".equals(comparatorSort)) {
                        comparator = new MusicFolderAmountComparator();
                    } else if ("music_folder_date".equals(comparatorSort)) {
                        comparator = new MusicFolderDateComparator();
                    } else {
                        comparator = new MusicFolderNameComparator();
                    }
                    break;
                case -16:
                    comparatorSort = MusicPreferences.getInstance().getPlaylistSortStyle();
                    sortReverse = MusicPreferences.getInstance().isPlaylistSortReverse();
                    if ("name".equals(comparatorSort)) {
                        comparator = new SortByName();
                    } else if ("amount".equals(comparatorSort)) {
                        comparator = new SortByAmount();
                    } else if ("date".equals(comparatorSort)) {
                        comparator = new SortByDate();
                    } else {
                        // Any unmatched playlist style, null included, orders by SortByIndex.
                        comparator = new SortByIndex();
                    }
                    break;
                default:
                    // Any other setId yields null rather than a default comparator. Callers of
                    // create or get with location 0 must check the result before sorting.
                    return null;

            }
            comparator.setReverse(sortReverse);
            return comparator;
        } else {
            String sortStyle = SettingsManager.getInstance().getFolderSortStyle();
            boolean sortReverse = SettingsManager.getInstance().isFolderSortReverse();
            SetOrderStore comparator;

            // setId -16 always gets SortByIndex here and ignores the stored style. It still takes
            // the video folder reverse flag read above, so that flag reverses it too.
            if (setId == -16) {
                comparator = new SortByIndex();
            } else if ("video_folder_amount".equals(sortStyle)) {
                comparator = new VideoFolderAmountComparator();
            } else if ("video_folder_date".equals(sortStyle)) {
                comparator = new VideoFolderDateComparator();
            } else {
                comparator = new VideoFolderNameComparator();
            }
            comparator.setReverse(sortReverse);
            return comparator;
        }
    }

    public void sort(List<MediaSet> data) {
        // Sorting is in place. With reverse set, the stable ascending order is flipped, so ties
        // also swap places.
        Collections.sort(data, this);
        if (reverse) {
            Collections.reverse(data);
        }
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public static SetOrderStore get(int location, int setId) {
        // Plain alias for create, so each call builds a new instance from the current settings.
        return create(location, setId);
    }

    public String getSortName() {
        // Returns whatever the concrete subclass reports through SortKeyed.
        return getSortKey();
    }
}
