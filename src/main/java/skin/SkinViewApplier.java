package skin;

import android.view.View;

/** Applies the current skin to a view tree (a pager's live pages, for example). */
public interface SkinViewApplier {
    void apply(View view);
}
