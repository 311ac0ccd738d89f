/*
 * Dialog with two option views. It reports which one was tapped to an OptionListener as 1 or 2,
 * then closes itself.
 */
package app.photoeditor.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.res.IdRes;
import app.res.StringIds;
import ui.BaseDialog;

public class ChoiceDialog2 extends BaseDialog implements View.OnClickListener {
    private final OptionListener listener;

    public interface OptionListener {
        void onOptionSelected(int which);
    }

    public ChoiceDialog2(Context context, OptionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(StringIds.dialog_choice, null);
        view.findViewById(IdRes.option_two).setOnClickListener(this);
        view.findViewById(IdRes.option_one).setOnClickListener(this);
        return view;
    }


    /**
     * Every click closes the dialog, even with a null listener or an unrecognised view id. Only
     * the two option ids trigger a callback: option_two maps to 2 and option_one maps to 1.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == IdRes.option_two) {
                listener.onOptionSelected(2);
            } else if (v.getId() == IdRes.option_one) {
                listener.onOptionSelected(1);
            }
        }
        dismiss();
    }
}
