package com.prisario.appwall;

/**
 * One promoted app of the app wall: what to show (title, texts, icon, poster) and how it stands
 * for this user (installed, opened, read, excluded). The one-letter accessors are the same values
 * under the short names some callers use.
 */
public class GiftEntity {

    private int id;
    private String packageName;
    private String title;
    private String description;
    private String details;
    private String iconUrl;
    private String iconPath;
    private String posterUrl;
    private String posterPath;
    private String link;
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

    /** Open count. */
    public int c() {
        return openCount;
    }

    /** Description. */
    public String d() {
        return description;
    }

    /** Icon to display. */
    public String f() {
        return getIconPath();
    }

    /** Position in the wall. */
    public int g() {
        return index;
    }

    /** Store or download link. */
    public String j() {
        return link;
    }

    /** Poster to display. */
    public String l() {
        return getPosterPath();
    }

    /** Title. */
    public String p() {
        return title;
    }

    /** Installed. */
    public boolean u() {
        return installed;
    }

    /** Poster enabled. */
    public boolean v() {
        return posterEnabled;
    }

    /** Sets the open count. */
    public void z(int count) {
        this.openCount = count;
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
        return packageName != null && packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
