/*
 * Plain holder for a media entry's text metadata, its path and an integer type, whose equality and
 * hash use the title alone.
 */
package app.model;

public class MediaRecord {
    private String title;
    private String thumbnailUrl;
    private String artist;
    private String path;
    private String album;
    private String genre;
    private int type;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Two records with the same title are equal whatever their other fields hold; title must
        // be set, or this throws NullPointerException.
        return this.title.equals(((MediaRecord) obj).title);
    }

    public String getAlbum() {
        return this.album;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getPath() {
        return this.path;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the title, so records with different paths but one title
        // collapse into a single entry in a HashSet.
        return this.title.hashCode();
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
