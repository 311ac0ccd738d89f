/*
 * Offers three resume-type options, one checked at a time, and on confirm saves the chosen index
 * to VideoSettings and reports its label to a listener. The options view is the SortOrderView
 * part, which SortOrderFragment also uses. Each host subclasses SortOrderView and overrides onShow
 * to dismiss itself. The view calls onShow after confirm or cancel.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.module.theme.view.ColorImageView;

import ui.BaseDialog;
import ui.DialogPart;

import videoplayer.VideoLayoutHelper;
import videoplayer.VideoSettings;

public class SortOrderDialog extends BaseDialog {

    public interface OnOrderSelectedListener {
        void onOrderSelected(String orderLabel);
    }

    public SortOrderDialog(Context context, OnOrderSelectedListener listener) {
        super(context);
        // onShow is overridden to close this dialog.
        footer = new SortOrderView(context, listener) {
            @Override
            public void onShow() {
                SortOrderDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    public static class SortOrderView extends DialogPart {
        private ColorImageView firstOptionIcon;
        private ColorImageView secondOptionIcon;
        private ColorImageView thirdOptionIcon;
        private final OnOrderSelectedListener listener;
        /**
         * Starts as the stored resume type. Values 0 to 2 map to the three icons, and any other
         * value checks none.
         */
        private int selectedIndex;

        public SortOrderView(Context context, OnOrderSelectedListener listener) {
            super(context);
            this.listener = listener;
            selectedIndex = VideoSettings.getInstance().getResumeType();
        }

        private void applySelection() {
            clearSelection();
            switch (selectedIndex) {
                case 0:
                    firstOptionIcon.setSelected(true);
                    return;
                case 1:
                    secondOptionIcon.setSelected(true);
                    return;
                case 2:
                    thirdOptionIcon.setSelected(true);
                    return;
                default:
                    return;
            }
        }

        private void clearSelection() {
            firstOptionIcon.setSelected(false);
            secondOptionIcon.setSelected(false);
            thirdOptionIcon.setSelected(false);
        }

        /**
         * The icons are looked up before applySelection, which dereferences them.
         */
        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(StringIds.dialog_order_select, null);
            ViewStyleHelper.applyStyle(view);
            view.findViewById(IdRes.order_option_first).setOnClickListener(this);
            view.findViewById(IdRes.order_option_second).setOnClickListener(this);
            view.findViewById(IdRes.order_option_third).setOnClickListener(this);
            view.findViewById(IdRes.dialog_confirm).setOnClickListener(this);
            view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
            firstOptionIcon = view.findViewById(IdRes.order_option_first_icon);
            secondOptionIcon = view.findViewById(IdRes.order_option_second_icon);
            thirdOptionIcon = view.findViewById(IdRes.order_option_third_icon);
            applySelection();
            return view;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == IdRes.order_option_first) {
                selectedIndex = 0;
                applySelection();
                return;
            }
            if (id == IdRes.order_option_second) {
                selectedIndex = 1;
                applySelection();
                return;
            }
            if (id == IdRes.order_option_third) {
                selectedIndex = 2;
                applySelection();
                return;
            }
            if (id == IdRes.dialog_confirm) {
                // The index is saved first, and VideoLayoutHelper.resIds is then indexed by the
                // same value to get the label.
                VideoSettings.getInstance().setResumeType(selectedIndex);
                if (listener != null) {
                    listener.onOrderSelected(context.getString(VideoLayoutHelper.resIds[selectedIndex]));
                }
                // Closes whichever host overrode onShow.
                onShow();
                return;
            }
            if (id == IdRes.dialog_cancel) {
                onShow();
            }
        }
    }
}
