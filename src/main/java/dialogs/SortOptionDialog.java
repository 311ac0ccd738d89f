/*
 * Lets the user choose a sort type, a sort order and, for a group, whether the group keeps its own
 * sort. The dialog works in two modes chosen by sourceType: 0 offers only sort types 1 and 2
 * backed by the privacy sort preference, while other values offer types 1 to 6 with order and
 * group controls. createContentView loads the current choice into sortType, sortDesc and
 * groupSortEnabled, and each tap edits those fields and redraws the check marks through
 * updateSelection. OK saves to preferences or to the group entity and posts a SortTypeEvent when
 * something changed, with group writes done on a background executor; cancel discards.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;

import concurrent.ThreadPools;

import app.database3.HideDbManager;

import org.greenrobot.eventbus.EventBus;
import event.SortTypeEvent;

import app.res.LayoutIds;
import app.resources.ViewIds;

import theme.ThemeManager;

import ui.BaseDialog;

public class SortOptionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 0 selects the privacy-sort mode; any other value selects the grid mode with order and group
     * options.
     */
    private final int sourceType;
    private ImageView sortTypeOneView;
    private ImageView sortTypeTwoView;
    private ImageView sortTypeThreeView;
    private ImageView sortTypeFourView;
    private ImageView sortTypeFiveView;
    private ImageView sortTypeSixView;
    private ImageView ascendingView;
    private ImageView descendingView;
    /**
     * Values 1 to 6 match the six option rows; sortDesc stays false in the privacy mode because no
     * order control is shown there.
     */
    private int sortType;
    private boolean sortDesc;

    /**
     * Null unless the three-argument constructor was used; the group toggle is shown only when a
     * group exists.
     */
    private GroupEntity group;
    /**
     * True means the choice is stored on the group entity instead of in the global grid
     * preferences.
     */
    private boolean groupSortEnabled;
    private ImageView reverseView;

    public SortOptionDialog(Context context, int sourceType) {
        super(context);
        this.sourceType = sourceType;
    }

    public SortOptionDialog(Context context, GroupEntity groupItem, int sourceType) {
        this(context, sourceType);
        this.group = groupItem;
    }

    /**
     * Needs the check views found in createContentView, so calling it earlier throws a
     * NullPointerException.
     */
    private void updateSelection() {
        sortTypeOneView.setSelected(false);
        sortTypeTwoView.setSelected(false);
        sortTypeThreeView.setSelected(false);
        sortTypeFourView.setSelected(false);
        sortTypeFiveView.setSelected(false);
        sortTypeSixView.setSelected(false);

        ascendingView.setSelected(!sortDesc);
        descendingView.setSelected(sortDesc);

        reverseView.setSelected(groupSortEnabled);

        // A value outside 1 to 6, such as 0, leaves every type unchecked.
        switch (sortType) {
            case 1:
                sortTypeOneView.setSelected(true);
                break;
            case 2:
                sortTypeTwoView.setSelected(true);
                break;
            case 3:
                sortTypeThreeView.setSelected(true);
                break;
            case 4:
                sortTypeFourView.setSelected(true);
                break;
            case 5:
                sortTypeFiveView.setSelected(true);
                break;
            case 6:
                sortTypeSixView.setSelected(true);
                break;
        }
    }

    /**
     * Runs on a background executor: writes the group through insertAlbum, then posts a
     * SortTypeEvent.
     */
    private void applyGroupSort() {
        HideDbManager.getInstance().insertAlbum(group);
        EventBus.getDefault().post(SortTypeEvent.create());
    }

    /**
     * Same steps as applyGroupSort, used after the group's own sort has been cleared.
     */
    private void applyDefaultSort() {
        HideDbManager.getInstance().insertAlbum(group);
        EventBus.getDefault().post(SortTypeEvent.create());
    }

    @Override
    protected Drawable createBackground() {
        return DetailDialog.getIconDrawable(ThemeManager.getInstance().getTheme().isLightTheme());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_sort, null);
        ViewStyleHelper.applyStyle(view);

        // Privacy mode reads only the sort type and hides options 3 to 6 together with the order
        // and group controls.
        if (sourceType == 0) {
            sortType = AppPreferences.getInstance().getPrivacySortType();
            view.findViewById(ViewIds.sort_option_3).setVisibility(View.GONE);
            view.findViewById(ViewIds.sort_option_4).setVisibility(View.GONE);
            view.findViewById(ViewIds.sort_option_5).setVisibility(View.GONE);
            view.findViewById(ViewIds.sort_option_6).setVisibility(View.GONE);
            view.findViewById(ViewIds.sort_order_title).setVisibility(View.GONE);
            view.findViewById(ViewIds.sort_ascending).setVisibility(View.GONE);
            view.findViewById(ViewIds.sort_descending).setVisibility(View.GONE);
            view.findViewById(ViewIds.group_sort_title).setVisibility(View.GONE);
            view.findViewById(ViewIds.group_sort).setVisibility(View.GONE);
        } else {
            if (group == null) {
                view.findViewById(ViewIds.group_sort_title).setVisibility(View.GONE);
                view.findViewById(ViewIds.group_sort).setVisibility(View.GONE);
            }
            // A group with a positive image sort type starts with the toggle on and its own type
            // and order; otherwise the global grid preferences are used.
            if (group != null && group.getImageSortType() > 0) {
                groupSortEnabled = true;
                sortType = group.getImageSortType();
                sortDesc = group.isImageSortDesc();
            } else {
                sortType = AppPreferences.getInstance().getPrivateGridSortType();
                sortDesc = AppPreferences.getInstance().isPrivacyGridSortReverse();
            }
        }

        // Listeners go on hidden rows as well, but a view with GONE visibility cannot be tapped.
        view.findViewById(ViewIds.sort_option_1).setOnClickListener(this);
        view.findViewById(ViewIds.sort_option_2).setOnClickListener(this);
        view.findViewById(ViewIds.sort_option_3).setOnClickListener(this);
        view.findViewById(ViewIds.sort_option_4).setOnClickListener(this);
        view.findViewById(ViewIds.sort_option_5).setOnClickListener(this);
        view.findViewById(ViewIds.sort_option_6).setOnClickListener(this);
        view.findViewById(ViewIds.sort_ascending).setOnClickListener(this);
        view.findViewById(ViewIds.sort_descending).setOnClickListener(this);
        view.findViewById(ViewIds.group_sort).setOnClickListener(this);
        view.findViewById(ViewIds.button_ok).setOnClickListener(this);
        view.findViewById(ViewIds.button_cancel).setOnClickListener(this);

        // The check views are looked up before updateSelection runs, which depends on them.
        sortTypeOneView = view.findViewById(ViewIds.sort_option_1_check);
        sortTypeTwoView = view.findViewById(ViewIds.sort_option_2_check);
        sortTypeThreeView = view.findViewById(ViewIds.sort_option_3_check);
        sortTypeFourView = view.findViewById(ViewIds.sort_option_4_check);
        sortTypeFiveView = view.findViewById(ViewIds.sort_option_5_check);
        sortTypeSixView = view.findViewById(ViewIds.sort_option_6_check);
        ascendingView = view.findViewById(ViewIds.sort_ascending_check);
        descendingView = view.findViewById(ViewIds.sort_descending_check);
        reverseView = view.findViewById(ViewIds.group_sort_check);

        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.sort_option_1) {
            sortType = 1;
            updateSelection();
        } else if (id == ViewIds.sort_option_2) {
            sortType = 2;
            updateSelection();
        } else if (id == ViewIds.sort_option_3) {
            sortType = 3;
            updateSelection();
        } else if (id == ViewIds.sort_option_4) {
            sortType = 4;
            updateSelection();
        } else if (id == ViewIds.sort_option_5) {
            sortType = 5;
            updateSelection();
        } else if (id == ViewIds.sort_option_6) {
            sortType = 6;
            updateSelection();
        } else if (id == ViewIds.sort_ascending) {
            sortDesc = false;
            updateSelection();
        } else if (id == ViewIds.sort_descending) {
            sortDesc = true;
            updateSelection();
        } else if (id == ViewIds.group_sort) {
            groupSortEnabled = !groupSortEnabled;
            updateSelection();
        } else if (id == ViewIds.button_ok) {
            // Only the sort type is saved here, and the event is posted only if it differs from
            // the stored value.
            if (sourceType == 0) {
                if (AppPreferences.getInstance().getPrivacySortType() != sortType) {
                    AppPreferences.getInstance().setPrivacySortType(sortType);
                    EventBus.getDefault().post(SortTypeEvent.create());
                }
            } else {
                boolean changed = false;
                // The toggle is reachable only when group is non-null, because its row is hidden
                // otherwise; group is dereferenced here without a null check.
                if (groupSortEnabled) {
                    // The event for this path is posted by applyGroupSort, so changed is left
                    // false and nothing is posted on the UI thread.
                    if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc()) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        ThreadPools.getPrimaryExecutor().execute(this::applyGroupSort);
                    }
                } else {
                    // Turning the toggle off clears the group's own sort to 0 and ascending before
                    // the global preferences are compared.
                    if (group != null && group.getImageSortType() > 0) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        ThreadPools.getPrimaryExecutor().execute(this::applyDefaultSort);
                        changed = true;
                    }
                    if (AppPreferences.getInstance().isPrivacyGridSortReverse() != sortDesc) {
                        // The preference is only flipped, so it is toggled only when it differs
                        // from the chosen order.
                        AppPreferences.getInstance().togglePrivacyGridSortReverse();
                        changed = true;
                    }
                    if (AppPreferences.getInstance().getPrivateGridSortType() != sortType) {
                        AppPreferences.getInstance().setPrivateGridSortType(sortType);
                        changed = true;
                    }
                    // When both the group was cleared and a preference changed, two events are
                    // posted, one here and one from applyDefaultSort; for example, a group sorted
                    // by type 3 switched to the global type 2.
                    if (changed) {
                        EventBus.getDefault().post(SortTypeEvent.create());
                    }
                }
            }
            // OK closes the dialog whether or not anything was saved.
            dismiss();
        } else if (id == ViewIds.button_cancel) {
            dismiss();
        }
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

}
