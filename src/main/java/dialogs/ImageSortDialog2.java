/*
 * Lets the user pick an image sort type from 1 to 6, an ascending or descending order and, when a
 * group is given, whether that group keeps its own sort, then saves the choice on OK. newInstance
 * puts the group and a type flag in the fragment arguments. createView reads them, loads the
 * current values from the group or from AppPreferences, hides rows that do not apply and binds the
 * rows to onClick. onClick changes sortType, sortDesc and useGroupSort and repaints through
 * updateSelection. OK writes the values back and posts an EventBus event; cancel drops them.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.database3.HideDbManager;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.LayoutIds;
import com.prisario.gallery.entity.GroupEntity;
import concurrent.ThreadPools;
import org.greenrobot.eventbus.EventBus;
import event.OfflineWebStyleFragment;
import ui.BaseDialogFragment;

public class ImageSortDialog2 extends BaseDialogFragment implements View.OnClickListener {
    private ImageView option1View, option2View, option3View, option4View, option5View, option6View;
    private ImageView ascendingView, descendingView;
    private ImageView useGroupSortView;
    /**
     * The current sort choice: 1 to 6 match the option rows in order, and any other value leaves
     * no row marked.
     */
    private int sortType;
    private boolean sortDesc;
    private GroupEntity group;
    /**
     * True when the group's own sort is in use, which createView sets when the group has a sort
     * type above 0.
     */
    private boolean useGroupSort;
    /**
     * 0 selects the reduced privacy sort; any other value selects the grid sort with order and
     * group options.
     */
    private int type;

    public static ImageSortDialog2 newInstance(GroupEntity groupEntity, int type) {
        ImageSortDialog2 dialog = new ImageSortDialog2();
        Bundle args = new Bundle();
        args.putParcelable("group_entity", groupEntity);
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Clears every row mark, then sets the order and group marks from the fields and one row from
     * sortType; clearing first keeps a single row marked after a switch.
     */
    private void updateSelection() {
        option1View.setSelected(false);
        option2View.setSelected(false);
        option3View.setSelected(false);
        option4View.setSelected(false);
        option5View.setSelected(false);
        option6View.setSelected(false);
        ascendingView.setSelected(!sortDesc);
        descendingView.setSelected(sortDesc);
        useGroupSortView.setSelected(useGroupSort);
        // Sort types 1 to 6 belong to the six option rows in order
        switch (sortType) {
            case 1:
                option1View.setSelected(true);
                break;
            case 2:
                option2View.setSelected(true);
                break;
            case 3:
                option3View.setSelected(true);
                break;
            case 4:
                option4View.setSelected(true);
                break;
            case 5:
                option5View.setSelected(true);
                break;
            case 6:
                option6View.setSelected(true);
                break;
        }
    }

    /**
     * Runs on the primary executor from onClick: it saves the changed group through HideDbManager,
     * then posts the refresh event, so the event follows the database write.
     */
    private void reloadGroupImages() {
        HideDbManager.getInstance().insertAlbum(group);
        EventBus.getDefault().post(OfflineWebStyleFragment.newInstance());
    }

    /**
     * Same steps as reloadGroupImages, used when OK resets a group sort to 0.
     */
    private void reloadGroupImagesAfterReset() {
        HideDbManager.getInstance().insertAlbum(group);
        EventBus.getDefault().post(OfflineWebStyleFragment.newInstance());
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, group stays null and type stays 0, which takes the privacy branch
        // below.
        Bundle arguments = getArguments();
        if (arguments != null) {
            group = arguments.getParcelable("group_entity");
            type = arguments.getInt("type");
        }
        View rootView = inflater.inflate(LayoutIds.dialog_image_sort, null);
        ViewStyleHelper.applyStyle(rootView);
        if (type == 0) {
            // Type 0 only offers the first two sort types, without order or group options
            sortType = AppPreferences.getInstance().getPrivacySortType();
            rootView.findViewById(IdRes.sort_item_3).setVisibility(View.GONE);
            rootView.findViewById(IdRes.sort_item_4).setVisibility(View.GONE);
            rootView.findViewById(IdRes.sort_item_5).setVisibility(View.GONE);
            rootView.findViewById(IdRes.sort_item_6).setVisibility(View.GONE);
            rootView.findViewById(IdRes.sort_order_title).setVisibility(View.GONE);
            rootView.findViewById(IdRes.sort_ascending_item).setVisibility(View.GONE);
            rootView.findViewById(IdRes.sort_descending_item).setVisibility(View.GONE);
            rootView.findViewById(IdRes.group_sort_divider).setVisibility(View.GONE);
            rootView.findViewById(IdRes.group_sort_item).setVisibility(View.GONE);
        } else {
            // Without a group the group-sort row is hidden, so useGroupSort can only stay false.
            if (group == null) {
                rootView.findViewById(IdRes.group_sort_divider).setVisibility(View.GONE);
                rootView.findViewById(IdRes.group_sort_item).setVisibility(View.GONE);
            }
            // A group sort type of 0 means the group has no sort of its own; for example, a group
            // with type 3 and desc true opens with row 3 marked, descending marked and the group
            // box ticked.
            if (group != null && group.getImageSortType() > 0) {
                useGroupSort = true;
                sortType = group.getImageSortType();
                sortDesc = group.isImageSortDesc();
            } else {
                sortType = AppPreferences.getInstance().getPrivateGridSortType();
                sortDesc = AppPreferences.getInstance().isPrivacyGridSortReverse();
            }
        }
        rootView.findViewById(IdRes.sort_item_1).setOnClickListener(this);
        rootView.findViewById(IdRes.sort_item_2).setOnClickListener(this);
        rootView.findViewById(IdRes.sort_item_3).setOnClickListener(this);
        rootView.findViewById(IdRes.sort_item_4).setOnClickListener(this);
        rootView.findViewById(IdRes.sort_item_5).setOnClickListener(this);
        rootView.findViewById(IdRes.sort_item_6).setOnClickListener(this);
        rootView.findViewById(IdRes.sort_ascending_item).setOnClickListener(this);
        rootView.findViewById(IdRes.sort_descending_item).setOnClickListener(this);
        rootView.findViewById(IdRes.group_sort_item).setOnClickListener(this);
        rootView.findViewById(IdRes.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(IdRes.dialog_button_cancel).setOnClickListener(this);

        option1View = rootView.findViewById(IdRes.sort_check_1);
        option2View = rootView.findViewById(IdRes.sort_check_2);
        option3View = rootView.findViewById(IdRes.sort_check_3);
        option4View = rootView.findViewById(IdRes.sort_check_4);
        option5View = rootView.findViewById(IdRes.sort_check_5);
        option6View = rootView.findViewById(IdRes.sort_check_6);
        ascendingView = rootView.findViewById(IdRes.sort_ascending_check);
        descendingView = rootView.findViewById(IdRes.sort_descending_check);
        useGroupSortView = rootView.findViewById(IdRes.group_sort_check);
        updateSelection();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.sort_item_1) {
            sortType = 1;
            updateSelection();
        } else if (viewId == IdRes.sort_item_2) {
            sortType = 2;
            updateSelection();
        } else if (viewId == IdRes.sort_item_3) {
            sortType = 3;
            updateSelection();
        } else if (viewId == IdRes.sort_item_4) {
            sortType = 4;
            updateSelection();
        } else if (viewId == IdRes.sort_item_5) {
            sortType = 5;
            updateSelection();
        } else if (viewId == IdRes.sort_item_6) {
            sortType = 6;
            updateSelection();
        } else if (viewId == IdRes.sort_ascending_item) {
            sortDesc = false;
            updateSelection();
        } else if (viewId == IdRes.sort_descending_item) {
            sortDesc = true;
            updateSelection();
        } else if (viewId == IdRes.group_sort_item) {
            useGroupSort = !useGroupSort;
            updateSelection();
        } else if (viewId == IdRes.dialog_button_ok) {
            boolean modified = false;
            // The privacy branch saves only the sort type, and posts the event only if the type
            // changed.
            if (type == 0) {
                if (AppPreferences.getInstance().getPrivacySortType() != sortType) {
                    AppPreferences.getInstance().setPrivacySortType(sortType);
                    modified = true;
                }
                if (modified) {
                    EventBus.getDefault().post(OfflineWebStyleFragment.newInstance());
                }
            } else {
                // With group sort on, the choice goes into the group, and the save and event run
                // in the background only when the type or order differs from the group's stored
                // values.
                if (useGroupSort) {
                    if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc()) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        ThreadPools.getPrimaryExecutor().execute(this::reloadGroupImages);
                    }
                } else {
                    // Turning group sort off resets a group that had its own sort to 0 and
                    // ascending and saves it in the background, then also updates the global grid
                    // values.
                    if (group != null && group.getImageSortType() > 0) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        modified = true;
                        ThreadPools.getPrimaryExecutor().execute(this::reloadGroupImagesAfterReset);
                    }
                    // The order preference can only be toggled, so it is flipped only when it
                    // differs from sortDesc; for example, a stored reverse of true with ascending
                    // chosen flips it once to false.
                    if (AppPreferences.getInstance().isPrivacyGridSortReverse() != sortDesc) {
                        AppPreferences.getInstance().togglePrivacyGridSortReverse();
                        modified = true;
                    }
                    if (AppPreferences.getInstance().getPrivateGridSortType() != sortType) {
                        AppPreferences.getInstance().setPrivateGridSortType(sortType);
                        modified = true;
                    }
                    // One event is posted here for all global changes together; the background
                    // reload may post its own as well.
                    if (modified) {
                        EventBus.getDefault().post(OfflineWebStyleFragment.newInstance());
                    }
                }
            }
            // OK closes the dialog whether or not anything changed.
            dismiss();
        } else if (viewId == IdRes.dialog_button_cancel) {
            dismiss();
        }
    }
}
