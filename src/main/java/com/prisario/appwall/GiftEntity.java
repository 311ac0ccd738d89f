/*
 * A value object for one promoted app. It keeps remote addresses and optional local copies of the
 * icon and poster, where each local path overrides its address when read. Identity, for equals,
 * hashCode and sets, rests only on the package name. The whole object is flattened to a Parcel
 * field by field and rebuilt from it in the same order.
 */
package com.prisario.appwall;

/**
 * One promoted app of the app wall: what to show (title, texts, icon, poster) and how it stands
 * for this user (installed, opened, read, excluded).
 */
public class GiftEntity implements android.os.Parcelable {

    private int id;
    private String packageName;
    private String title;
    private String description;
    private String details;
    private String iconUrl;
    /**
     * When iconPath is null, getIconPath falls back to iconUrl, and setIcon may fill it in.
     */
    private String iconPath;
    private String posterUrl;
    private String posterPath;
    private String link;
    /**
     * Setting icon also seeds iconPath if that is still null.
     */
    private String icon;
    private String source;
    private int type;
    private int index;
    private int openCount;
    private boolean posterEnabled;
    private boolean installed;
    private boolean hidden;
    private boolean excluded;
    private boolean read;
    private boolean idMatched;
    private boolean linkMatched;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * getName has no field of its own; it returns the title.
     */
    public String getName() {
        return getTitle();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** Local icon file when downloaded, else the icon URL. */
    public String getIconPath() {
        return iconPath != null ? iconPath : iconUrl;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIcon(String icon) {
        this.icon = icon;
        // setIcon only fills an unset path, so one set earlier wins: setIconPath("a") and then
        // setIcon("b") still gives getIconPath "a".
        if (iconPath == null) {
            iconPath = icon;
        }
    }

    public String getIcon() {
        return icon;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    /** Local poster file when downloaded, else the poster URL. */
    public String getPosterPath() {
        // If posterPath is null and posterUrl is "u", the result is "u".
        return posterPath != null ? posterPath : posterUrl;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public boolean isPosterEnabled() {
        return posterEnabled;
    }

    public void setPosterEnabled(boolean posterEnabled) {
        this.posterEnabled = posterEnabled;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setIdMatched(boolean idMatched) {
        this.idMatched = idMatched;
    }

    public boolean isIdMatched() {
        return idMatched;
    }

    public void setLinkMatched(boolean linkMatched) {
        this.linkMatched = linkMatched;
    }

    public boolean isLinkMatched() {
        return linkMatched;
    }

    /** The link downloads the app's package itself rather than opening a store page. */
    public boolean isDirectDownload() {
        // The check ignores case through Locale.ROOT, so "x/App.APK" matches, but a link with
        // anything after ".apk", such as "x/app.apk?v=2", does not.
        return link != null && link.toLowerCase(java.util.Locale.ROOT).endsWith(".apk");
    }

    public String getDownloadUrl() {
        return link;
    }

    /** Two gifts are the same app when their package names match. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GiftEntity)) {
            return false;
        }
        String other = ((GiftEntity) obj).packageName;
        // Only the package name counts: two gifts with the same package but different titles are
        // equal. A null package name equals nothing but the same object.
        return packageName != null && packageName.equals(other);
    }

    @Override
    public int hashCode() {
        // This matches equals: equal package names give equal hashes, and a null name gives 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    // Parcelable, so GiftDisplayActivity can take the gift and its list in the intent.
    public GiftEntity() {
    }

    /**
     * The reads must match writeToParcel exactly in order and type: eleven strings, then four
     * ints, then seven flags. Any mismatch shifts every later field.
     */
    protected GiftEntity(android.os.Parcel in) {
        packageName = in.readString();
        title = in.readString();
        description = in.readString();
        details = in.readString();
        iconUrl = in.readString();
        iconPath = in.readString();
        posterUrl = in.readString();
        posterPath = in.readString();
        link = in.readString();
        icon = in.readString();
        source = in.readString();
        id = in.readInt();
        type = in.readInt();
        index = in.readInt();
        openCount = in.readInt();
        // Flags travel as ints; 1 reads as true and any other value as false.
        posterEnabled = in.readInt() == 1;
        installed = in.readInt() == 1;
        hidden = in.readInt() == 1;
        excluded = in.readInt() == 1;
        read = in.readInt() == 1;
        idMatched = in.readInt() == 1;
        linkMatched = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(details);
        dest.writeString(iconUrl);
        dest.writeString(iconPath);
        dest.writeString(posterUrl);
        dest.writeString(posterPath);
        dest.writeString(link);
        dest.writeString(icon);
        dest.writeString(source);
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(index);
        dest.writeInt(openCount);
        dest.writeInt(posterEnabled ? 1 : 0);
        dest.writeInt(installed ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(excluded ? 1 : 0);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(idMatched ? 1 : 0);
        dest.writeInt(linkMatched ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs CREATOR to rebuild gifts; newArray makes the typed arrays used for lists.
     */
    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(android.os.Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };
}
