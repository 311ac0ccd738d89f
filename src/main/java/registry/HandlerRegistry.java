/*
 * Keeps one process-wide instance that stores the controllers for the file-access screens. Each
 * getter returns the stored controller, or builds a new default when its field is null. The fields
 * are plain references with no synchronization, so a setter call becomes visible only by ordinary
 * field access.
 */
package registry;

import app.filedialog.AccreditController;
import app.filedialog.DefaultAccreditController;
import app.filedialog.DefaultProgressDialogController;
import app.filedialog.DefaultScopeAccreditController;
import app.filedialog.ProgressDialogController;
import app.filedialog.ScopeAccreditController;

/**
 * Holds the view controllers of the file-access screens (com.prisario.file.dialog); a screen whose
 * controller was never set gets the default one.
 */
public class HandlerRegistry {
    private static final HandlerRegistry instance = new HandlerRegistry();
    /**
     * Holds the scope accredit controller passed to setEventHandler and read back by
     * getScopeAccreditController.
     */
    private ScopeAccreditController eventHandler;
    /**
     * Holds the accredit controller passed to setStatisticsListener and read back by
     * getAccreditController.
     */
    private AccreditController statisticsListener;
    private ProgressDialogController progressController;

    public static HandlerRegistry getInstance() {
        return instance;
    }

    public void setEventHandler(ScopeAccreditController handler) {
        this.eventHandler = handler;
    }

    public void setStatisticsListener(AccreditController listener) {
        this.statisticsListener = listener;
    }

    public ScopeAccreditController getScopeAccreditController() {
        // While the field is unset, every call builds a fresh default, so callers never share one
        // default instance.
        return eventHandler != null ? eventHandler : new DefaultScopeAccreditController();
    }

    public AccreditController getAccreditController() {
        return statisticsListener != null ? statisticsListener : new DefaultAccreditController();
    }

    public ProgressDialogController getProgressController() {
        return progressController != null ? progressController : new DefaultProgressDialogController();
    }
}
