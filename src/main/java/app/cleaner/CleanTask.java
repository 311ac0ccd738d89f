/*
 * Contract for tasks that clean selected entries, report progress, and cancel.
 */
package app.cleaner;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.List;

public interface CleanTask {
    void clean(List<? extends AppInfo> data);
    boolean isRunning();
    void cancel();
}
