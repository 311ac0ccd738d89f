/*
 * Describes one subtitle search for a media item across a list of languages and expands it into
 * one parameter map per language. getHashParams builds a search keyed by file size and
 * MovieHasher's hash, and getQueryParams one keyed by a free-text query. The setters return this,
 * so a request can be built in one chain; only the media item, languages and query go through a
 * Parcel.
 */
package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.country.Language;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubtitleRequest implements Parcelable {
    private MediaItem mediaItem;
    private List<Language> languages;
    private String query;
    private String sourceName;

    public SubtitleRequest() {
    }

    /**
     * sourceName is not parcelled, so a request rebuilt here has it null.
     */
    protected SubtitleRequest(Parcel in) {
        mediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        // Must stay in the order writeToParcel uses: media item, languages, query.
        languages = in.createTypedArrayList(Language.CREATOR);
        query = in.readString();
    }

    public ArrayList<HashMap<String, String>> getHashParams() {
        File file = new File(mediaItem.getPath());
        long size = file.length();
        // Files of 150 KiB (153600 bytes) or less yield null instead of hash parameters;
        // File.length is 0 for a missing file, so that case lands here too.
        if (size <= 150 * 1024)
            return null;
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        String stringSize = String.valueOf(size);
        String moviehash = MovieHasher.computeHash(file);
        // Null also when the hash could not be read.
        if (moviehash == null) {
            return null;
        }
        // languages must be set first; each language gets its own map, so two languages give two
        // maps sharing the same size and hash.
        for (Language language : languages) {
            HashMap<String, String> map = new HashMap<>();
            map.put("sublanguageid", language.getCode());
            map.put("moviebytesize", stringSize);
            map.put("moviehash", moviehash);
            params.add(map);
        }
        return params;
    }

    public ArrayList<HashMap<String, String>> getQueryParams() {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        for (Language language : languages) {
            HashMap<String, String> map = new HashMap<>();
            map.put("sublanguageid", language.getCode());
            // The query is copied into every map as is, null included.
            map.put("query", query);
            params.add(map);
        }
        return params;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public String getSourceName() {
        return sourceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SubtitleRequest setLanguages(List<Language> languages) {
        this.languages = languages;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SubtitleRequest that = (SubtitleRequest) o;

        // Equality uses only the media item and query; languages and source name do not affect it.
        if (mediaItem != null ? !mediaItem.equals(that.mediaItem) : that.mediaItem != null)
            return false;
        return query != null ? query.equals(that.query) : that.query == null;
    }

    public SubtitleRequest setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        return this;
    }

    public SubtitleRequest setQuery(String query) {
        this.query = query;
        return this;
    }

    public SubtitleRequest setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaItem, flags);
        dest.writeTypedList(languages);
        dest.writeString(query);
    }

    public static final Creator<SubtitleRequest> CREATOR = new Creator<SubtitleRequest>() {
        @Override
        public SubtitleRequest createFromParcel(Parcel in) {
            return new SubtitleRequest(in);
        }

        @Override
        public SubtitleRequest[] newArray(int size) {
            return new SubtitleRequest[size];
        }
    };
}
