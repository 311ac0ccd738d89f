/*
 * Holds the remote version number that VersionChecker compares with the installed one.
 */
package app.update;

public class AppVersion {
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
