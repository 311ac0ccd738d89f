/*
 * Maps view ids of the shared dialog layouts to constants, so dialog code outside the resource
 * package can find the container, content, panel and outside-touch views.
 */
package util;

import com.prisario.browser.R;

public final class DialogDimens {
    public static final int dialogContainer = R.id.dialogContainer;
    public static final int dialogContent = R.id.dialogContent;
    public static final int dialogCoordinator = R.id.dialogCoordinator;
    public static final int dialogPanel = R.id.dialogPanel;
    public static final int touchOutside = R.id.touchOutside;
}
