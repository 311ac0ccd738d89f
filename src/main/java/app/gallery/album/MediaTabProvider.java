/*
 * Supplies the filter items for each media tab and the navigation shortcuts. getItems maps a page
 * number to one category getter. Each getter fills a list inherited from FilterUtils from that
 * class's item fields on first use, then returns the same list on every later call. The all-items
 * list is the only one owned here, and it holds the same FilterItem objects as the category lists,
 * so it shares those objects with them.
 */
package app.gallery.album;

import android.content.Context;

import app.res.DrawableRes;
import app.res.StringIds2;

import java.util.ArrayList;
import java.util.List;

import app.provider.TabItemsProvider;
import app.filter.FilterItem;
import app.nav.NavEntry;
import app.util.FilterUtils;

public class MediaTabProvider extends FilterUtils implements TabItemsProvider {

    /**
     * Filled lazily by getAllItems. Being final, the list object itself never changes, only its
     * contents.
     */
    private final ArrayList<FilterItem> allItems = new ArrayList<>();

    /**
     * Kept alongside the copy given to super so that getLocalItems can pass it back to loadItems.
     */
    Context context;

    public MediaTabProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public List<FilterItem> getItems(int PAGE) {
        // Page numbers do not follow category order: 3 maps to primary, 6 to documents and 10 to
        // secondary. Any number outside 1 to 10, such as 0, -1 or 11, falls through to the default
        // items rather than failing.
        if (PAGE == 1) {
            return getAllItems();
        } else if (PAGE == 9) {
            return getRecentItems();
        } else if (PAGE == 7) {
            return getVideoItems();
        } else if (PAGE == 8) {
            return getGifItems();
        } else if (PAGE == 6) {
            return getDocumentItems();
        } else if (PAGE == 4) {
            return getImageItems();
        } else if (PAGE == 3) {
            return getPrimaryItems();
        } else if (PAGE == 5) {
            return getFavoriteItems();
        } else if (PAGE == 2) {
            return getAudioItems();
        } else if (PAGE == 10) {
            return getSecondaryItems();
        } else {
            return getDefaultItems();
        }
    }

    @Override
    public List<FilterItem> getLocalItems() {
        // Loading is delegated to FilterUtils with the stored context, and this class adds no
        // caching around it.
        return super.loadItems(context);
    }

    @Override
    public List<NavEntry> getNavigationEntries() {
        // Unlike the item lists, this list is built new on each call, so each caller gets its own
        // list of twelve entries.
        List<NavEntry> navigationList = new ArrayList<>();
       // Each colour is ARGB with alpha 0xcc, which is 204 of 255, about 80% opacity over the
       // given RGB. The single-letter strings repeat (N, P and D each occur twice), so they are
       // not unique per entry.
       navigationList.add(new NavEntry(StringIds2.I4, "N", DrawableRes.y6, 0xcc2e2623));
        navigationList.add(new NavEntry(StringIds2.S4, "P", DrawableRes.z2, 0xccfccabc));
        navigationList.add(new NavEntry(StringIds2.M4, "D", DrawableRes.B0, 0xcca7845c));
        navigationList.add(new NavEntry(StringIds2.J4, "A", DrawableRes.z, 0xcc7bc0ff));
        navigationList.add(new NavEntry(StringIds2.P4, "M", DrawableRes.E1, 0xcc1276b4));
        navigationList.add(new NavEntry(StringIds2.T4, "S", DrawableRes.A2, 0xcc94c15d));
        navigationList.add(new NavEntry(StringIds2.O4, "F", DrawableRes.b1, 0xccdd5d24));
        navigationList.add(new NavEntry(StringIds2.L4, "C", DrawableRes.i0, 0xcc64aeda));
        navigationList.add(new NavEntry(StringIds2.Q4, "N", DrawableRes.T1, 0xcc27341e));
        navigationList.add(new NavEntry(StringIds2.R4, "P", DrawableRes.m2, 0xcce8b557));
        navigationList.add(new NavEntry(StringIds2.K4, "B", DrawableRes.Y, 0xcc616161));
        navigationList.add(new NavEntry(StringIds2.N4, "D", DrawableRes.Q0, 0xcc1cb5d7));

        return navigationList;
    }


    @Override
    public List<FilterItem> getPrimaryItems() {
        // Lazy fill: the list is filled only while empty, so these 18 entries are added once. If a
        // caller clears the list, the next call refills it. If a caller removes only some entries,
        // the list stays as the caller left it.
        if (primaryItems.isEmpty()) {
            // List order follows these add calls, not the numeric suffixes (6, 18, 17 and so on).
            primaryItems.add(primary6);
            primaryItems.add(primary18);
            primaryItems.add(primary17);
            primaryItems.add(primary14);
            primaryItems.add(primary1);
            primaryItems.add(primary13);
            primaryItems.add(primary7);
            primaryItems.add(primary9);
            primaryItems.add(primary4);
            primaryItems.add(primary15);
            primaryItems.add(primary8);
            primaryItems.add(primary11);
            primaryItems.add(primary3);
            primaryItems.add(primary12);
            primaryItems.add(primary2);
            primaryItems.add(primary10);
            primaryItems.add(primary5);
            primaryItems.add(primary16);
        }
        // This is the shared inherited list, so edits made by a caller persist into every later
        // page 3 request.
        return primaryItems;
    }

    @Override
    public List<FilterItem> getSecondaryItems() {
        // The same lazy pattern, with 9 entries: secondary1 to secondary9, each once.
        if (secondaryItems.isEmpty()) {
            secondaryItems.add(secondary6);
            secondaryItems.add(secondary9);
            secondaryItems.add(secondary2);
            secondaryItems.add(secondary3);
            secondaryItems.add(secondary7);
            secondaryItems.add(secondary5);
            secondaryItems.add(secondary1);
            secondaryItems.add(secondary4);
            secondaryItems.add(secondary8);
        }
        return secondaryItems;
    }

    @Override
    public List<FilterItem> getVideoItems() {
        // 18 entries: video1 to video18, each once. No video item appears in the all-items list.
        if (videoItems.isEmpty()) {
            videoItems.add(video9);
            videoItems.add(video18);
            videoItems.add(video16);
            videoItems.add(video14);
            videoItems.add(video15);
            videoItems.add(video10);
            videoItems.add(video11);
            videoItems.add(video17);
            videoItems.add(video7);
            videoItems.add(video8);
            videoItems.add(video2);
            videoItems.add(video5);
            videoItems.add(video4);
            videoItems.add(video12);
            videoItems.add(video1);
            videoItems.add(video3);
            videoItems.add(video6);
            videoItems.add(video13);
        }
        return videoItems;
    }

    @Override
    public List<FilterItem> getAudioItems() {
        // 14 entries. Eleven of them also appear in the all-items list; audio2, audio4 and audio12
        // do not.
        if (audioItems.isEmpty()) {
            audioItems.add(audio6);
            audioItems.add(audio14);
            audioItems.add(audio4);
            audioItems.add(audio9);
            audioItems.add(audio11);
            audioItems.add(audio13);
            audioItems.add(audio1);
            audioItems.add(audio12);
            audioItems.add(audio8);
            audioItems.add(audio7);
            audioItems.add(audio2);
            audioItems.add(audio5);
            audioItems.add(audio3);
            audioItems.add(audio10);
        }
        return audioItems;
    }

    @Override
    public List<FilterItem> getDefaultItems() {
        // All ten default entries also appear in the all-items list, which therefore shares every
        // one of these objects.
        if (defaultItems.isEmpty()) {
            defaultItems.add(default6);
            defaultItems.add(default10);
            defaultItems.add(default4);
            defaultItems.add(default1);
            defaultItems.add(default3);
            defaultItems.add(default9);
            defaultItems.add(default8);
            defaultItems.add(default7);
            defaultItems.add(default5);
            defaultItems.add(default2);
        }
        return defaultItems;
    }

    @Override
    public List<FilterItem> getDocumentItems() {
        // 16 entries. As with the video and image lists, none of them is part of the all-items
        // list.
        if (documentItems.isEmpty()) {
            documentItems.add(document6);
            documentItems.add(document16);
            documentItems.add(document2);
            documentItems.add(document4);
            documentItems.add(document5);
            documentItems.add(document15);
            documentItems.add(document12);
            documentItems.add(document8);
            documentItems.add(document13);
            documentItems.add(document7);
            documentItems.add(document9);
            documentItems.add(document10);
            documentItems.add(document3);
            documentItems.add(document1);
            documentItems.add(document11);
            documentItems.add(document14);
        }
        return documentItems;
    }

    @Override
    public List<FilterItem> getImageItems() {
        // 14 entries: image1 to image14, each once.
        if (imageItems.isEmpty()) {
            imageItems.add(image6);
            imageItems.add(image14);
            imageItems.add(image4);
            imageItems.add(image2);
            imageItems.add(image13);
            imageItems.add(image7);
            imageItems.add(image3);
            imageItems.add(image1);
            imageItems.add(image9);
            imageItems.add(image5);
            imageItems.add(image11);
            imageItems.add(image8);
            imageItems.add(image12);
            imageItems.add(image10);
        }
        return imageItems;
    }

    @Override
    public List<FilterItem> getGifItems() {
        if (gifItems.isEmpty()) {
            // 18 entries, seven of which also appear in the all-items list.
            gifItems.add(gif6);
            gifItems.add(gif18);
            gifItems.add(gif3);
            gifItems.add(gif8);
            gifItems.add(gif9);
            gifItems.add(gif7);
            gifItems.add(gif14);
            gifItems.add(gif1);
            gifItems.add(gif11);
            gifItems.add(gif5);
            gifItems.add(gif2);
            gifItems.add(gif10);
            gifItems.add(gif13);
            gifItems.add(gif16);
            gifItems.add(gif4);
            gifItems.add(gif12);
            gifItems.add(gif15);
            gifItems.add(gif17);
        }
        return gifItems;
    }

    @Override
    public List<FilterItem> getRecentItems() {
        if (recentItems.isEmpty()) {
            // 12 entries. Only recent1 also appears in the all-items list.
            recentItems.add(recent6);
            recentItems.add(recent12);
            recentItems.add(recent8);
            recentItems.add(recent9);
            recentItems.add(recent7);
            recentItems.add(recent11);
            recentItems.add(recent3);
            recentItems.add(recent4);
            recentItems.add(recent10);
            recentItems.add(recent5);
            recentItems.add(recent1);
            recentItems.add(recent2);
        }
        return recentItems;
    }

    @Override
    public List<FilterItem> getFavoriteItems() {
        if (favoriteItems.isEmpty()) {
            // 17 entries: favorite1 to favorite17, each once. Six of them are reused in the
            // all-items list.
            favoriteItems.add(favorite6);
            favoriteItems.add(favorite17);
            favoriteItems.add(favorite4);
            favoriteItems.add(favorite5);
            favoriteItems.add(favorite9);
            favoriteItems.add(favorite8);
            favoriteItems.add(favorite10);
            favoriteItems.add(favorite13);
            favoriteItems.add(favorite16);
            favoriteItems.add(favorite14);
            favoriteItems.add(favorite12);
            favoriteItems.add(favorite2);
            favoriteItems.add(favorite3);
            favoriteItems.add(favorite15);
            favoriteItems.add(favorite7);
            favoriteItems.add(favorite1);
            favoriteItems.add(favorite11);
        }
        return favoriteItems;
    }

    @Override
    public List<FilterItem> getAllItems() {
        // Unlike the category lists, this list is a field of this class. It mixes 54 entries from
        // the primary, secondary, audio, default, gif, recent and favorite fields, and leaves out
        // primary4, primary6 and every video, image and document item. Building it reads the
        // fields directly and does not fill any category list.
        if (allItems.isEmpty()) {
            allItems.add(audio6);
            allItems.add(favorite8);
            allItems.add(primary18);
            allItems.add(secondary9);
            allItems.add(audio5);
            allItems.add(default10);
            allItems.add(primary12);
            allItems.add(primary9);
            allItems.add(primary1);
            allItems.add(secondary8);
            allItems.add(default2);
            allItems.add(default4);
            allItems.add(gif6);
            allItems.add(default9);
            allItems.add(primary5);
            allItems.add(audio10);
            allItems.add(default5);
            allItems.add(default3);
            allItems.add(default8);
            allItems.add(default7);
            allItems.add(recent1);
            allItems.add(audio1);
            allItems.add(audio14);
            allItems.add(favorite12);
            allItems.add(favorite10);
            allItems.add(gif15);
            allItems.add(primary11);
            allItems.add(primary15);
            allItems.add(audio7);
            allItems.add(audio9);
            allItems.add(primary10);
            allItems.add(primary16);
            allItems.add(primary7);
            allItems.add(primary14);
            allItems.add(primary13);
            allItems.add(default1);
            allItems.add(primary2);
            allItems.add(audio8);
            allItems.add(favorite14);
            allItems.add(gif10);
            allItems.add(gif4);
            allItems.add(gif8);
            allItems.add(secondary1);
            allItems.add(primary8);
            allItems.add(primary3);
            allItems.add(default6);
            allItems.add(favorite3);
            allItems.add(audio11);
            allItems.add(gif2);
            allItems.add(favorite5);
            allItems.add(audio13);
            allItems.add(audio3);
            allItems.add(gif11);
            allItems.add(primary17);
        }
        return allItems;
    }
}
