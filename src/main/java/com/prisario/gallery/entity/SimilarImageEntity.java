/*
 * Extends an image entry with the data the duplicate and similar-photo scans attach to it: group
 * id, size, cluster, rank, hash and score, plus checked and selected flags for the UI. It is
 * Parcelable by chaining to ImageEntity: writeToParcel appends five fields after the superclass
 * data, and the Parcel constructor reads them back in the same order. The checked and selected
 * flags, the hash and the group label are never written. An entry that crosses a Parcel therefore
 * comes back with them false or null.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SimilarImageEntity extends ImageEntity {
    private boolean checked;
    private long groupId;
    private int size;
    private int cluster;
    private int rank;
    private String hash;
    private boolean selected;
    private int score;

    /**
     * Leaves every field at its default: zero, false or null.
     */
    public SimilarImageEntity() {
    }

    /**
     * Must read in exactly the order writeToParcel wrote: long groupId, then size, rank, cluster
     * and score. Swapping two of the ints would silently exchange their values.
     */
    public SimilarImageEntity(Parcel in) {
        super(in);
        groupId = in.readLong();
        size = in.readInt();
        rank = in.readInt();
        cluster = in.readInt();
        score = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; createFromParcel hands the whole
     * Parcel to the constructor above.
     */
    public static final Parcelable.Creator<SimilarImageEntity> CREATOR = new Parcelable.Creator<SimilarImageEntity>() {
        @Override
        public SimilarImageEntity createFromParcel(Parcel in) {
            return new SimilarImageEntity(in);
        }

        @Override
        public SimilarImageEntity[] newArray(int size) {
            return new SimilarImageEntity[size];
        }
    };

    public int getScore() {
        return score;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * The stored field is an int; the return type widens it to long.
     */
    public long getSize() {
        return size;
    }

    public int getCluster() {
        return cluster;
    }

    public int getRank() {
        return rank;
    }

    public String getHash() {
        return hash;
    }

    public boolean isChecked() {
        return checked;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * The superclass writes first, so its constructor consumes its own part before the fields
     * below are read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(groupId);
        dest.writeInt(size);
        dest.writeInt(rank);
        dest.writeInt(cluster);
        dest.writeInt(score);
    }

    // Group title, set by the duplicate/similar finders (app.similar); not parcelled. Their position inside the group
    // goes to ImageEntity's own setGroupIndex, which getGroupPosition reads.
    private String groupLabel;

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    // Whether the similar-photo scan hashes this entry (PerceptualHashFinder): pictures only.
    public boolean rank() {
        return isImage();
    }
}
