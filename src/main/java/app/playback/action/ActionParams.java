/*
 * Carries the targets of a menu action: one media item, a list of items, one set, or a list of
 * sets. Each action reads whichever fields are non-null to choose its branch. Setters return the
 * same object, so several values can be set in one chained expression.
 */
package app.playback.action;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

public class ActionParams {
    private MediaItem item;
    private List<MediaItem> items;
    private MediaSet set;
    private List<MediaSet> sets;

    public MediaItem getItem() {
        return this.item;
    }

    public List<MediaItem> getItems() {
        return this.items;
    }

    public MediaSet getSet() {
        return this.set;
    }

    public List<MediaSet> getSets() {
        return this.sets;
    }

    public ActionParams setItem(MediaItem mediaItem) {
        this.item = mediaItem;
        return this;
    }

    public ActionParams setItems(List<MediaItem> items) {
        this.items = items;
        return this;
    }

    public ActionParams setSet(MediaSet set) {
        this.set = set;
        return this;
    }
}
