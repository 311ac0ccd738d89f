/*
 * Plain dialog with two choice buttons. The constructor builds a ChoiceView footer whose onShow
 * hook dismisses the dialog, and createContentView returns that footer's inflated view as the
 * whole content. A click on either button first runs onShow, which closes the dialog, and then
 * calls the matching listener method if a listener was given.
 */
package dialogs;

import android.view.LayoutInflater;
import android.view.View;

import com.prisario.base.activity.BActivity;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import ui.BaseDialog;
import ui.DialogPart;

public class GroupPickerOptions extends BaseDialog {

    public GroupPickerOptions(BActivity bActivity, ChoiceListener confirmListener) {
        super(bActivity);
        // The footer must be assigned here, because createContentView calls footer.createView()
        // without a null check.
        footer = new ChoiceView(bActivity, confirmListener) {
            @Override
            public void onShow() {
                GroupPickerOptions.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    public interface ChoiceListener {
        void onFirstAction();

        void onSecondAction();
    }

    public static class ChoiceView extends DialogPart {
        private final ChoiceListener listener;

        public ChoiceView(BActivity context, ChoiceListener listener) {
            super(context);
            this.listener = listener;
        }

        /**
         * The null check lets the view work with no listener; each button then only runs onShow.
         */
        private void onFirstClick(View view) {
            onShow();
            if (listener != null) {
                listener.onFirstAction();
            }
        }

        private void onSecondClick(View view) {
            onShow();
            if (listener != null) {
                listener.onSecondAction();
            }
        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(StringIds.dialog_choice, null);
            ViewStyleHelper.applyStyle(view);
            view.findViewById(IdRes.choice_first).setOnClickListener(this::onFirstClick);
            view.findViewById(IdRes.choice_second).setOnClickListener(this::onSecondClick);
            return view;
        }
    }
}
