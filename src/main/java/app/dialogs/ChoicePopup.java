/*
 * A single-choice drop-down built on OptionPopup: it turns one selected index into the
 * checked-states array and changes the index callback into a SelectListener call.
 */
package app.dialogs;

import android.app.Activity;

/**
 * A drop-down list where one option is the current choice (marked); picking a row reports its
 * index to the SelectListener.
 */
public class ChoicePopup extends OptionPopup {

    public interface SelectListener {
        void onSelect(int index);
    }

    private final int count;
    private int textSize;
    private int iconSize;

    public ChoicePopup(Activity activity, int[] items, boolean dismissOnClick) {
        super(activity, items, dismissOnClick);
        // Stored so setSelectedIndex can size the checked array to match the rows.
        this.count = items.length;
    }

    /**
     * Builds a new array on every call, so only one row is marked. An index outside 0..count-1,
     * such as -1, leaves every row unchecked. The mark appears the next time the popup is shown,
     * since OptionPopup reads the states when it builds its rows.
     */
    public void setSelectedIndex(int index) {
        boolean[] checked = new boolean[count];
        if (index >= 0 && index < count) {
            checked[index] = true;
        }
        setCheckedStates(checked);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    /**
     * Replaces any ItemSelectListener set earlier; with a null listener, taps still close the
     * popup when dismissOnClick is set but report nothing.
     */
    public void setListener(final SelectListener listener) {
        setItemListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                if (listener != null) {
                    listener.onSelect(index);
                }
            }
        });
    }
}
