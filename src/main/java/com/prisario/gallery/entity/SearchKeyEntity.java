/*
 * Holds one search term, an int type plus the keyword text, with getKey and setValue as second
 * names for the keyword. It is Parcelable and writes and reads type first, then keyword. equals
 * and hashCode both use that same pair.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SearchKeyEntity implements Parcelable {
    private int type;
    private String keyword;

    public SearchKeyEntity(int type, String keyword) {
        this.type = type;
        this.keyword = keyword;
    }

    protected SearchKeyEntity(Parcel in) {
        this.type = in.readInt();
        this.keyword = in.readString();
    }

    public String getKeyword() {
        return keyword;
    }

    public int getType() {
        return type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.keyword);
    }

    public static final Creator<SearchKeyEntity> CREATOR = new Creator<SearchKeyEntity>() {
        @Override
        public SearchKeyEntity createFromParcel(Parcel source) {
            return new SearchKeyEntity(source);
        }

        @Override
        public SearchKeyEntity[] newArray(int size) {
            return new SearchKeyEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchKeyEntity entity = (SearchKeyEntity) o;

        // Two keys match only when both the type and the keyword match; for example, type 1 "cat"
        // and type 2 "cat" differ. The keyword comparison is case-sensitive.
        if (this.type == entity.type && this.keyword.equals(entity.keyword)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal keys get equal hashes.
        // Changing the keyword with setKeyword or setValue changes the hash.
        return Objects.hash(type, keyword);
    }

    public String getKey() {
        return getKeyword();
    }

    public void setValue(String value) {
        setKeyword(value);
    }
}
