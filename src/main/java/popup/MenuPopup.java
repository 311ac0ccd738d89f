package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small popup under a label of the drawing tools: it names the mode shown now (setSelectedText)
 * and a tap on it switches to the other mode (MenuListener.onItemClick).
 */
public class MenuPopup {

    public interface MenuListener {
        void onItemClick();
    }

    private final PopupWindow window;
    private final TextView item;

    public MenuPopup(Context context, final MenuListener listener) {
        item = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setTextColor(0xFFFFFFFF);
        window = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xEE333333));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                listener.onItemClick();
            }
        });
    }

    public void setSelectedText(String text) {
        item.setText(text);
    }

    /** Same as setSelectedText: the text of the popup's item. */
    public void setTitle(String text) {
        setSelectedText(text);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
