package external;

/**
 * An installed app that links or downloads can be handed to: its package, label and the
 * activities that take them.
 */
public class BrowserInfo {
    private final String packageName;
    private final String label;
    private final String[] activityNames;

    public BrowserInfo(String packageName, String label, String[] activityNames) {
        this.packageName = packageName;
        this.label = label;
        this.activityNames = activityNames;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public String[] getActivityNames() {
        return activityNames;
    }
}
