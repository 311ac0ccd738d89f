package app.selmevio;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.List;

/**
 * Common contract for single scanners and groups of them. getType identifies the source in
 * listener callbacks.
 */
public interface Cleaner {

    void addItems(List<? extends AppInfo> items);

    boolean isBusy();

    boolean isRunning();

    void cancel();

    void start();

    void setListener(ItemSelectListener listener);

    int getType();

    default void clean(List<? extends AppInfo> items) {
        addItems(items);
    }

    default boolean isScanning() {
        return isRunning();
    }

    default boolean isCleaning() {
        return isBusy();
    }

    /**
     * True once a clean was started and has ended.
     */
    default boolean isCleanFinished() {
        return false;
    }

    default boolean hasFinished() {
        return isCleanFinished();
    }

    default void setProgressListener(ItemSelectListener listener) {
        setListener(listener);
    }

    /**
     * Groups to work on; only cleaners that work on groups use them.
     */
    default void setGroups(List<com.prisario.deepcleanmodel.model.entity.AppInfoGroup> groups) {
    }
}
