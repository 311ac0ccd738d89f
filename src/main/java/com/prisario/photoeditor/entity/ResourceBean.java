/*
 * Parses the shop's index JSON into five sections: background, sticker and decoration groups share
 * GroupBean, while fonts and frames use their own parsers with local folders named "font" and
 * "frame" under the resource base path. Each field starts out empty, and each parser returns an
 * empty list or bean for a missing section, so getters never return null after fromJson. GroupBean
 * and its DataListBean items are Parcelable, so a group can be passed to another screen.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The material shop's index as the server sends it: groups of backgrounds, stickers and
 * decorations, each a list of files to download.
 */
public class ResourceBean {
    private List<GroupBean> backgrounds = new ArrayList<>();
    private List<GroupBean> stickers = new ArrayList<>();
    private List<GroupBean> decorates = new ArrayList<>();
    private FrameBean frames = new FrameBean();
    private List<FontEntityGroup> fonts = new ArrayList<>();

    /** Reads {"backgrounds":[group...], "stickers":[...], "decorates":[...], "frames":{...}, "fonts":[...]}. */
    public static ResourceBean fromJson(JSONObject json) {
        // json must not be null, since its optJSONArray is called directly; missing sections are
        // handled by the parsers.
        ResourceBean bean = new ResourceBean();
        bean.backgrounds = GroupBean.listFromJson(json.optJSONArray("backgrounds"));
        bean.stickers = GroupBean.listFromJson(json.optJSONArray("stickers"));
        bean.decorates = GroupBean.listFromJson(json.optJSONArray("decorates"));
        // The trailing File.separator is needed because FontEntityGroup and FrameBean append file
        // names to dir without adding one.
        bean.fonts = FontEntityGroup.listFromJson(json.optJSONArray("fonts"), app.resource.ResourcePaths.BASE_PATH + "font" + java.io.File.separator);
        bean.frames = FrameBean.fromJson(json.optJSONObject("frames"), app.resource.ResourcePaths.BASE_PATH + "frame" + java.io.File.separator);
        return bean;
    }

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    public List<FontEntityGroup> getFonts() {
        return fonts;
    }

    public FrameBean getFrames() {
        return frames;
    }

    public List<GroupBean> getDecorates() {
        return decorates;
    }

    /**
     * One group of downloadable files plus its display data; field names match the JSON keys read
     * in listFromJson.
     */
    public static class GroupBean implements Parcelable {
        private String group_name;
        private String group_bg_url;
        private String preview_bg_url;
        private String preview_d_bg_url;
        private float previewRatio;
        private int light;
        private long uploadTime;
        private List<DataListBean> dataList = new ArrayList<>();

        public GroupBean() {
        }

        /**
         * Reads in writeToParcel's exact order: four strings, a float, an int, a long, then the
         * typed list.
         */
        protected GroupBean(Parcel in) {
            group_name = in.readString();
            group_bg_url = in.readString();
            preview_bg_url = in.readString();
            preview_d_bg_url = in.readString();
            previewRatio = in.readFloat();
            light = in.readInt();
            uploadTime = in.readLong();
            // createTypedArrayList reads the count written by writeTypedList and rebuilds each
            // item through DataListBean.CREATOR.
            dataList = in.createTypedArrayList(DataListBean.CREATOR);
        }

        /**
         * Entries that are not objects are skipped in both the group array and each dataList, so
         * positions in the result need not match the JSON.
         */
        static List<GroupBean> listFromJson(JSONArray array) {
            List<GroupBean> list = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json == null) continue;
                    GroupBean group = new GroupBean();
                    // optString without a fallback turns a missing group name into "", while the
                    // URL fields below fall back to null.
                    group.group_name = json.optString("group_name");
                    group.group_bg_url = json.optString("group_bg_url", null);
                    group.preview_bg_url = json.optString("preview_bg_url", null);
                    group.preview_d_bg_url = json.optString("preview_d_bg_url", null);
                    // Defaults to 1.0 when absent or not a number; the double is narrowed to
                    // float.
                    group.previewRatio = (float) json.optDouble("previewRatio", 1.0);
                    // light and uploadTime both default to 0 when missing.
                    group.light = json.optInt("light");
                    group.uploadTime = json.optLong("uploadTime");
                    JSONArray data = json.optJSONArray("dataList");
                    if (data != null) {
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject item = data.optJSONObject(j);
                            if (item != null) {
                                // optString gives "" for a missing "url", so such an item is still
                                // added, with an empty url.
                                group.dataList.add(new DataListBean(item.optString("url")));
                            }
                        }
                    }
                    list.add(group);
                }
            }
            return list;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public String getPreview_d_bg_url() {
            return preview_d_bg_url;
        }

        public float getPreviewRatio() {
            return previewRatio;
        }

        /** 1 when the preview images are light and need a dark backdrop. */
        public int getLight() {
            return light;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group_name);
            dest.writeString(group_bg_url);
            dest.writeString(preview_bg_url);
            dest.writeString(preview_d_bg_url);
            dest.writeFloat(previewRatio);
            dest.writeInt(light);
            dest.writeLong(uploadTime);
            // writeTypedList writes the count and then each item, which the Parcel constructor
            // reads back with createTypedArrayList.
            dest.writeTypedList(dataList);
        }

        public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
            @Override
            public GroupBean createFromParcel(Parcel in) {
                return new GroupBean(in);
            }

            @Override
            public GroupBean[] newArray(int size) {
                return new GroupBean[size];
            }
        };

        /**
         * A single downloadable file of a group, parcelled as its url string alone.
         */
        public static class DataListBean implements Parcelable {
            private final String url;

            public DataListBean(String url) {
                this.url = url;
            }

            protected DataListBean(Parcel in) {
                url = in.readString();
            }

            /** Path of the file on the server, relative to the shop's base URL. */
            public String getUrl() {
                return url;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
            }

            public static final Creator<DataListBean> CREATOR = new Creator<DataListBean>() {
                @Override
                public DataListBean createFromParcel(Parcel in) {
                    return new DataListBean(in);
                }

                @Override
                public DataListBean[] newArray(int size) {
                    return new DataListBean[size];
                }
            };
        }
    }
}
