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
}
