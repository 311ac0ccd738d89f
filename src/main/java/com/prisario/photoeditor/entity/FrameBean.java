/*
 * Parses the frames section of the shop index into a list of type names and a flat list of frames,
 * each tagged with its type string. Local paths of a downloadable frame are derived from the last
 * segment of its URL, the same way as for fonts. Frame is Parcelable, so a chosen frame can be
 * handed on, for example inside CollageParams.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame list of the material shop, grouped by type. A frame with a colour is drawn as a plain
 * coloured border; otherwise it is a downloadable image frame.
 */
public class FrameBean {
    private List<Type> types = new ArrayList<>();
    private List<Frame> frames = new ArrayList<>();

    /**
     * Reads {"types":["type"...], "frames":[{"type","color","preview","url"}...]}; a downloaded
     * frame is saved under dir and unpacked into a folder of the same name without ".zip".
     */
    public static FrameBean fromJson(org.json.JSONObject json, String dir) {
        // A null json gives a bean whose two lists are empty rather than null, so callers can
        // iterate without checks.
        FrameBean bean = new FrameBean();
        if (json == null) {
            return bean;
        }
        org.json.JSONArray types = json.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            // Types are kept as plain strings; a frame refers to its type through the same string,
            // not through an index.
            bean.types.add(new Type(types.optString(i)));
        }
        org.json.JSONArray frames = json.optJSONArray("frames");
        for (int i = 0; frames != null && i < frames.length(); i++) {
            org.json.JSONObject item = frames.optJSONObject(i);
            if (item == null) continue;
            // With the null fallback a missing "url" leaves url, savePath and unzipPath all null.
            String url = item.optString("url", null);
            String savePath = null;
            String unzipPath = null;
            if (url != null) {
                String name = url.substring(url.lastIndexOf('/') + 1);
                savePath = dir + name;
                // dir must end with a separator, since it is joined directly. Example:
                // "/base/frame/" with URL ".../wood.zip" gives "/base/frame/wood.zip" and folder
                // "/base/frame/wood".
                unzipPath = dir + (name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name + "_dir");
            }
            // optInt gives 0 when "color" is missing or not a number, so frames without a colour
            // carry 0.
            bean.frames.add(new Frame(item.optString("type"), item.optInt("color"), item.optString("preview", null), url, savePath, unzipPath));
        }
        return bean;
    }

    public List<Type> getTypes() {
        return types;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    /**
     * A frame type name, kept in the order the index lists it.
     */
    public static class Type {
        private String type;

        public Type(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * One frame entry; its parcel holds the type, the colour as an int, then four strings.
     */
    public static class Frame implements Parcelable {
        private String type;
        private int color;
        private String preview;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public Frame(String type, int color, String preview, String downloadPath, String savePath, String unzipPath) {
            this.type = type;
            this.color = color;
            this.preview = preview;
            this.downloadPath = downloadPath;
            this.savePath = savePath;
            this.unzipPath = unzipPath;
        }

        /**
         * The reads follow writeToParcel's order, with readInt second; moving it would shift every
         * string that follows.
         */
        protected Frame(Parcel in) {
            this(in.readString(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public String getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public String getPreview() {
            return preview;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public String getSavePath() {
            return savePath;
        }

        public String getUnzipPath() {
            return unzipPath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeInt(color);
            dest.writeString(preview);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };
    }
}
