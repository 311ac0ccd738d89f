/*
 * Lets the user choose the sort field and direction for the private folder. When the view is
 * created, the stored values are read from AppPreferences into two pending fields. Taps on the
 * option rows change only those fields and refresh which indicator images are selected. On
 * confirm, only the values that changed are written back, an event is posted on the default
 * EventBus if anything changed, and the dialog closes; cancel closes it without writing.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;
import event.OfflineWebStyleFragment;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import ui.BaseDialogFragment;

public class SortDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The pending choice, copied from AppPreferences when the view is created and written back
     * only on confirm.
     */
    private int sortType;
    private boolean descending;

    private ImageView sortByTypeView;
    private ImageView sortByNameView;
    private ImageView sortBySizeView;
    private ImageView sortByDateView;
    private ImageView ascendingView;
    private ImageView descendingView;

    public static SortDialog newInstance() {
        return new SortDialog();
    }

    /**
     * Clears every field indicator, then selects the one for sortType: 1 name, 2 size, 3 type, 4
     * date; any other code leaves none selected. Exactly one of the two direction images is always
     * selected.
     */
    private void updateSelectionState() {
        sortByTypeView.setSelected(false);
        sortByNameView.setSelected(false);
        sortBySizeView.setSelected(false);
        sortByDateView.setSelected(false);
        ascendingView.setSelected(!descending);
        descendingView.setSelected(descending);

        switch (sortType) {
            case 1:
                sortByNameView.setSelected(true);
                break;
            case 2:
                sortBySizeView.setSelected(true);
                break;
            case 3:
                sortByTypeView.setSelected(true);
                break;
            case 4:
                sortByDateView.setSelected(true);
                break;
        }
    }

    @Override
    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.L0, null);
        ViewStyleHelper.applyStyle(view);

        // Read here rather than in the constructor, so each newly created view starts from the
        // stored values.
        sortType = AppPreferences.getInstance().getPrivateFolderSortType();
        descending = AppPreferences.getInstance().isPrivateFolderSortReverse();

        view.findViewById(IdRes.Qf).setOnClickListener(this);
        view.findViewById(IdRes.cg).setOnClickListener(this);
        view.findViewById(IdRes.Nf).setOnClickListener(this);
        view.findViewById(IdRes.Sf).setOnClickListener(this);
        view.findViewById(IdRes.Lf).setOnClickListener(this);
        view.findViewById(IdRes.Yf).setOnClickListener(this);
        view.findViewById(IdRes.s3).setOnClickListener(this);
        view.findViewById(IdRes.r3).setOnClickListener(this);

        sortByTypeView = view.findViewById(IdRes.Pf);
        sortByNameView = view.findViewById(IdRes.bg);
        sortBySizeView = view.findViewById(IdRes.Mf);
        sortByDateView = view.findViewById(IdRes.Rf);
        ascendingView = view.findViewById(IdRes.Jf);
        descendingView = view.findViewById(IdRes.Xf);

        updateSelectionState();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The clickable rows (Qf, cg, Nf, Sf, Lf, Yf) are separate from the indicator images found
        // above; Qf sets code 3, which selects sortByTypeView.
        if (id == IdRes.Qf) {
            sortType = 3;
            updateSelectionState();
        } else if (id == IdRes.cg) {
            sortType = 1;
            updateSelectionState();
        } else if (id == IdRes.Nf) {
            sortType = 2;
            updateSelectionState();
        } else if (id == IdRes.Sf) {
            sortType = 4;
            updateSelectionState();
        } else if (id == IdRes.Lf) {
            descending = false;
            updateSelectionState();
        } else if (id == IdRes.Yf) {
            descending = true;
            updateSelectionState();
        } else if (id == IdRes.s3) {
            // Only the values that changed are written, and the event is posted only when at least
            // one of them changed.
            boolean modified = false;
            if (sortType != AppPreferences.getInstance().getPrivateFolderSortType()) {
                modified = true;
                AppPreferences.getInstance().setPrivateFolderSortType(sortType);
            }
            // The reverse flag can only be toggled, so it is toggled only when it differs from the
            // choice, which leaves it equal to descending.
            if (descending != AppPreferences.getInstance().isPrivateFolderSortReverse()) {
                modified = true;
                AppPreferences.getInstance().togglePrivateFolderSortReverse();
            }
            if (modified) {
                EventBus.getDefault().post(OfflineWebStyleFragment.create());
            }
            dismiss();
        } else if (id == IdRes.r3) {
            // Cancel discards the pending choice and leaves the preferences untouched.
            dismiss();
        }
    }
}
