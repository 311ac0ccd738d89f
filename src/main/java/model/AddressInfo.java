package model;

/**
 * A weather location: the city key and name, its coordinates and the address lines shown for it.
 */
public class AddressInfo {
    private String cityKey;
    private String cityName;
    private String latitude;
    private String longitude;
    private String primaryText;
    private String secondaryText;
    private String noteText;

    public String getCityKey() {
        return cityKey;
    }

    public void setCityKey(String cityKey) {
        this.cityKey = cityKey;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /** The name shown for the location: the city name. */
    public String getName() {
        return cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /** The first address line; the city name when none was set. */
    public String getPrimaryText() {
        return primaryText != null ? primaryText : cityName;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }
}
