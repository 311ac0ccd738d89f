package toolkit;

import util.AppContext;

/**
 * How many of the app's screens are open (AppContext keeps the count).
 */
public class AppActivityManager {

    private static final AppActivityManager instance = new AppActivityManager();

    public static AppActivityManager getInstance() {
        return instance;
    }

    public int getActivityCount() {
        return AppContext.getInstance().getActivityCount();
    }
}
