/*
 * Cancels running clean work for scanners. For each Cleaner that is a BaseScanner, its CleanTask
 * is checked, and only a DefaultFileCleaner task receives cancelClean. Other cleaners and task
 * types are passed over, and the list itself is left unchanged.
 */
package app.filetools;

import java.util.Iterator;
import java.util.List;

import app.cleaner.CleanTask;
import app.cleaner.DefaultFileCleaner;
import app.selmevio.BaseScanner;
import app.selmevio.Cleaner;

/**
 * 任务停止
 */
public class TaskStopper {

    /**
     * 停止清理任务
     */
    public static void stopTasks(List<Cleaner> cleaners) {
        Iterator<Cleaner> iterator = cleaners.iterator();

        while (iterator.hasNext()) {
            Cleaner scanner = iterator.next();
            if (scanner instanceof BaseScanner) {
                CleanTask cleanTask = ((BaseScanner) scanner).getCleanTask();
                if (cleanTask instanceof DefaultFileCleaner) {
                    ((DefaultFileCleaner) cleanTask).cancelClean();
                }
            }
        }

    }

    /**
     * 停止任务
     */
    public static void stopTask(Cleaner scanner) {
        // Does the same check as stopTasks for a single cleaner. A null argument fails instanceof
        // and does nothing.
        if (scanner instanceof BaseScanner) {
            CleanTask cleanTask = ((BaseScanner) scanner).getCleanTask();
            if (cleanTask instanceof DefaultFileCleaner) {
                ((DefaultFileCleaner) cleanTask).cancelClean();
            }
        }
    }
}
