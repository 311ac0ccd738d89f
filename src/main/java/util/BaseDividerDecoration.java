package util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callback types shared by the divider decorations.
 */
public class BaseDividerDecoration {

    /**
     * Value for the divider at a position; callers hand in the divider colour this way.
     */
    public interface SizeProvider {
        int getSize(int position, RecyclerView parent);
    }
}
