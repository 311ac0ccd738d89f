/*
 * Base version-upgrade hook whose default onVersionUpgrade does nothing.
 */
package app.download.restore;

public class UpgradeStep {

    public void onVersionUpgrade(int from, int to) {
    }
}
