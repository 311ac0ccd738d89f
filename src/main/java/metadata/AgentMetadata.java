/*
 * Holds client-hint values as a plain mutable bean: a list of Brand entries plus version,
 * platform, architecture, model, mobile, bitness and WOW64 values. No value is filled in or
 * checked here; callers set each one and read it back unchanged.
 */
package metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * User-agent client hints of a WebView: brands, platform, mobile flag and the other values.
 */
public class AgentMetadata {

    /**
     * An immutable brand entry: its name, major version and full version are fixed by the
     * constructor, which takes them as given, nulls included.
     */
    public static class Brand {
        private final String brand;
        private final String majorVersion;
        private final String fullVersion;

        public Brand(String brand, String majorVersion, String fullVersion) {
            this.brand = brand;
            this.majorVersion = majorVersion;
            this.fullVersion = fullVersion;
        }

        public String getBrand() {
            return brand;
        }

        public String getMajorVersion() {
            return majorVersion;
        }

        public String getFullVersion() {
            return fullVersion;
        }
    }

    /**
     * Starts as an empty list, so getBrands returns null only after setBrands(null); the list is
     * returned and stored by reference, so a caller's changes to it show in this object.
     */
    private List<Brand> brands = new ArrayList<>();
    private String fullVersion;
    private String platform;
    private String platformVersion;
    private String architecture;
    private String model;
    private boolean mobile;
    /**
     * Defaults to 0, and the two flags to false, until set; no range is enforced.
     */
    private int bitness;
    private boolean wow64;

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public int getBitness() {
        return bitness;
    }

    public void setBitness(int bitness) {
        this.bitness = bitness;
    }

    public boolean isWow64() {
        return wow64;
    }

    public void setWow64(boolean wow64) {
        this.wow64 = wow64;
    }
}
