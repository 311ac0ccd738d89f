package theme;

import android.view.View;

/**
 * Colours one view by its tag for the given skin; returns true when it handled the tag, false to
 * leave the view to the default handling.
 */
public interface ThemeApplier {
    boolean interpretTag(Theme theme, Object tag, View view);
}
