package callbacks;

import android.widget.Checkable;

/**
 * Represents checkable item.
 */
public interface CheckableItem extends Checkable {

}
