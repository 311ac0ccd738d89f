/*
 * Holds the shop's poster templates as a list of Template entries, each with a preview image, a
 * download URL, a local zip path and an unzip folder. No parser fills the list here; getTemplates
 * returns the live list, so items added through it become part of the bean. Template is
 * Parcelable, so a single template can be passed between screens.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Poster templates of the material shop: each a downloadable zip with a preview image.
 */
public class TemplateBean {
    private List<Template> templates = new ArrayList<>();

    public List<Template> getTemplates() {
        return templates;
    }

    public static class Template implements Parcelable {
        private String preview;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        /**
         * The four values are stored as given; none is derived from another here, unlike fonts and
         * frames.
         */
        public Template(String preview, String downloadPath, String savePath, String unzipPath) {
            this.preview = preview;
            this.downloadPath = downloadPath;
            this.savePath = savePath;
            this.unzipPath = unzipPath;
        }

        /**
         * Reads four strings in writeToParcel's order: preview, download URL, zip path, unzip
         * folder.
         */
        protected Template(Parcel in) {
            this(in.readString(), in.readString(), in.readString(), in.readString());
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
            dest.writeString(preview);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }

        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                return new Template(in);
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };
    }
}
