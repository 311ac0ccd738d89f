/*
 * Lets the user pick a column count from 2 to 5 for one of two settings, chosen by the "type"
 * argument. On confirm it stores the count in GridConfig and AppPreferences and posts an event.
 * newInstance puts the type into the arguments, and createContentView reads it back, loads the
 * current count, wires each row and the confirm and cancel buttons to onClick, and marks the
 * current option. Row taps only change selectedCount and the marks; nothing is saved until
 * confirm.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.album.GridConfig;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import org.greenrobot.eventbus.EventBus;
import event.GridColumnsEvent;
import event.ListColumnsEvent;

import ui.BaseDialogFragment;

public class ColumnCountFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Pending choice. It starts at the stored count and is written back only on confirm.
     */
    private int selectedCount;
    private ImageView optionTwoView;
    private ImageView optionThreeView;
    private ImageView optionFourView;
    private ImageView optionFiveView;

    /**
     * 0 selects the span-count setting and any other value the column-count setting. It stays 0
     * when no arguments are set.
     */
    private int type;

    public static ColumnCountFragment newInstance(int type) {
        ColumnCountFragment fragment = new ColumnCountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears all four marks, then sets the one matching selectedCount. A stored count outside 2-5
     * leaves every row unmarked.
     */
    private void updateSelection() {
        optionTwoView.setSelected(false);
        optionThreeView.setSelected(false);
        optionFourView.setSelected(false);
        optionFiveView.setSelected(false);
        switch (selectedCount) {
            case 2:
                optionTwoView.setSelected(true);
                break;
            case 3:
                optionThreeView.setSelected(true);
                break;
            case 4:
                optionFourView.setSelected(true);
                break;
            case 5:
                optionFiveView.setSelected(true);
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(StringIds.dialog_column_count, null);
        ViewStyleHelper.applyStyle(view);
        android.os.Bundle argument = getArguments();
        if(argument != null){
            type = argument.getInt("type");
        }
        // Type 0 hides the five-column row, so only 2, 3 or 4 can be picked there. A stored 5
        // would mark only the hidden image.
        if(type == 0){
            selectedCount = GridConfig.getInstance().getSpanCount();
            view.findViewById(IdRes.column_five_layout).setVisibility(View.GONE);
        }else{
            selectedCount = GridConfig.getInstance().getCount();
        }
        view.findViewById(IdRes.column_two_layout).setOnClickListener(this);
        view.findViewById(IdRes.column_three_layout).setOnClickListener(this);
        view.findViewById(IdRes.column_four_layout).setOnClickListener(this);
        // The five-column row gets a listener even when it is hidden, but a GONE view receives no
        // taps.
        view.findViewById(IdRes.column_five_layout).setOnClickListener(this);
        view.findViewById(IdRes.dialog_confirm).setOnClickListener(this);
        view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
        optionTwoView = view.findViewById(IdRes.column_two_image);
        optionThreeView = view.findViewById(IdRes.column_three_image);
        optionFourView = view.findViewById(IdRes.column_four_image);
        optionFiveView = view.findViewById(IdRes.column_five_image);

        // Each label formats String.valueOf(n) into the column_count_format string resource, for
        // example "3" for the third row.
        TextView option2 =  view.findViewById(IdRes.column_two_text);
        option2.setText(this.activity.getString(StringIds2.column_count_format, String.valueOf(2)));
        TextView option3 =  view.findViewById(IdRes.column_three_text);
        option3.setText(this.activity.getString(StringIds2.column_count_format, String.valueOf(3)));
        TextView option4 =  view.findViewById(IdRes.column_four_text);
        option4.setText(this.activity.getString(StringIds2.column_count_format, String.valueOf(4)));
        TextView option5 =  view.findViewById(IdRes.column_five_text);
        option5.setText(this.activity.getString(StringIds2.column_count_format, String.valueOf(5)));
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.column_two_layout) {
            selectedCount = 2;
            updateSelection();
        } else if (id == IdRes.column_three_layout) {
            selectedCount = 3;
            updateSelection();
        } else if (id == IdRes.column_four_layout) {
            selectedCount = 4;
            updateSelection();
        } else if (id == IdRes.column_five_layout) {
            selectedCount = 5;
            updateSelection();
        } else if (id == IdRes.dialog_confirm) {
            // Confirming an unchanged count only closes the dialog, with no preference write and
            // no event. Type 0 applies the count through GridConfig.setMode, stores it as the
            // album view size and posts GridColumnsEvent. The other type uses setCount and
            // setColumnsSize and posts ListColumnsEvent.
            if(type == 0){
                if(selectedCount == GridConfig.getInstance().getSpanCount()) {
                    dismiss();
                    return;
                }
                GridConfig.getInstance().setMode(selectedCount);
                AppPreferences.getInstance().setAlbumViewSize(selectedCount);
                EventBus.getDefault().post(new GridColumnsEvent());
                dismiss();
            }else{
                if(selectedCount == GridConfig.getInstance().getCount()) {
                    dismiss();
                    return;
                }
                GridConfig.getInstance().setCount(selectedCount);
                AppPreferences.getInstance().setColumnsSize(selectedCount);
                EventBus.getDefault().post(new ListColumnsEvent());
                dismiss();
            }
        } else if (id == IdRes.dialog_cancel) {
            dismiss();
        }
    }
}
