package com.prisario.gallery.module.video.subtitle.download;

import com.lb.country.Language;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.subtitle.download.MovieHasher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A subtitle search for a gallery video: the player's request, keyed by the video's ImageEntity
 * instead of a MediaItem, so the shared OpenSubtitles client can run it.
 */
public class SubtitleRequest extends com.prisario.mediaplayer.subtitle.download.SubtitleRequest {
    private ImageEntity entity;
    private List<Language> requestLanguages;

    public SubtitleRequest setEntity(ImageEntity entity) {
        this.entity = entity;
        return this;
    }

    public ImageEntity getImageEntity() {
        return entity;
    }

    @Override
    public SubtitleRequest setLanguages(List<Language> languages) {
        super.setLanguages(languages);
        this.requestLanguages = languages;
        return this;
    }

    public SubtitleRequest setName(String name) {
        setQuery(name);
        return this;
    }

    public SubtitleRequest setSource(String source) {
        setSourceName(source);
        return this;
    }

    /**
     * As the player's request, with the size and hash of the entity's file; null for files of
     * 150 KiB or less or when hashing fails.
     */
    @Override
    public ArrayList<HashMap<String, String>> getHashParams() {
        if (entity == null) {
            return null;
        }
        File file = new File(entity.getPath());
        long size = file.length();
        if (size <= 150 * 1024) {
            return null;
        }
        String movieHash = MovieHasher.computeHash(file);
        if (movieHash == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        for (Language language : requestLanguages) {
            HashMap<String, String> map = new HashMap<>();
            map.put("sublanguageid", language.getCode());
            map.put("moviebytesize", String.valueOf(size));
            map.put("moviehash", movieHash);
            params.add(map);
        }
        return params;
    }
}
