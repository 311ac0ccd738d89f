/*
 * Asks the user to confirm deleting a list of watch items. On confirmation it deletes them through
 * WatchDao and dispatches a WatchChangedEvent through AudioController. The list is passed through
 * BundleUtil under "data" rather than through fragment arguments, and the retained instance keeps
 * it in the field.
 */
package app.dialog4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.playback.AudioController;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.resources.StringRes;
import util.BundleUtil;
import app.watchlist.WatchDao;
import app.model.Item;
import app.event.WatchChangedEvent;

import java.util.List;

public class ConfirmDeleteDialog extends com.prisario.music.activity.base.BaseDialogFragment {

    private List<Item> items;

    public static ConfirmDeleteDialog newInstance(List<Item> items) {
        BundleUtil.put("data", items);
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
        // A retained instance keeps the items field across configuration changes, which is why
        // onViewCreated only reads BundleUtil while the field is still null.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.confirmDialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (items == null) {
            items = (List<Item>) BundleUtil.get("data", true);
        }
        // When neither the field nor BundleUtil supplies a list, the dialog closes instead of
        // asking about nothing.
        if (items == null) {
            dismiss();
            return;
        }
        TextView titleView = view.findViewById(ViewIds.dialogTitle);
        TextView messageView = view.findViewById(ViewIds.dialogMessage);
        titleView.setText(activity.getString(StringRes.deleteItemsTitle));
        messageView.setText(StringRes.deleteItemsMessage);
        ((TextView) view.findViewById(ViewIds.dialogConfirm)).setText(StringRes.delete);
        view.findViewById(ViewIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                WatchDao.deleteItems(items);
                AudioController.getInstance().dispatchCustomEvent(new WatchChangedEvent());
            }
        });
        view.findViewById(ViewIds.dialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
