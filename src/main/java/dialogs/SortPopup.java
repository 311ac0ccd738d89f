/*
 * Bottom dialog where the user picks a sort key and an ascending or descending order. mode 0 and
 * mode 2 each read and write their own AppPreferences pair, and every other mode value shares a
 * third pair. In mode 2 with an album group, an extra toggle stores a per-album override on the
 * group. OK then either saves the override to the database on a background executor, or clears it
 * and falls back to the global image sort. Taps only change sortType, sortDesc and groupEnabled
 * and redraw the icons. Nothing is saved until OK, and listeners are told through EventBus events.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.ImageDatabase;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.entity.GroupEntity;

import concurrent.ThreadPools;

import theme.ThemeManager;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.SortTypeEvent;

import ui.BaseDialog;

public class SortPopup extends BaseDialog implements View.OnClickListener {


    /**
     * 2 means images inside an album, 0 means the main album list, and any other value uses the
     * "other album" preferences.
     */
    private final int mode;
    /**
     * Stays null when the mode constructor is used. In that case the group row is hidden, so
     * groupEnabled cannot become true.
     */
    private GroupEntity group;
    private View groupButton,groupOrderButton;

    private ImageView sortDefaultIcon, sortSizeIcon, sortNameIcon, sortDurationIcon, sortDateIcon, sortTypeIcon, sortDateAddedIcon, sortFormatIcon, groupIcon;
    private ImageView ascendingIcon, descendingIcon;

    /**
     * Sort key codes as set by onClick: 0 default, 1 name, 2 date, 3 date created, 4 size, 5
     * duration, 6 format, 7 type.
     */
    private int sortType;
    private boolean sortDesc;
    private boolean groupEnabled;


    public SortPopup(Context context, int mode) {
        super(context);
        this.mode = mode;
        if (mode == 2) {
            this.sortType = AppPreferences.getInstance().getAlbumImageSortType();
            this.sortDesc = AppPreferences.getInstance().isAlbumImageSortReverse();
        } else if (mode == 0) {
            this.sortType = AppPreferences.getInstance().getAlbumSortType();
            this.sortDesc = AppPreferences.getInstance().isMainAlbumSortReverse();
        } else {
            this.sortType = AppPreferences.getInstance().getOtherAlbumSortType();
            this.sortDesc = AppPreferences.getInstance().isOtherAlbumSortReverse();
        }

    }


    public SortPopup(Context context, GroupEntity group) {
        super(context);
        this.mode = 2;
        this.group = group;
        // A stored type above 0 counts as a per-album override. It turns the group toggle on and
        // seeds the choice from the group. Otherwise the global image sort is shown.
        if(group.getImageSortType()>0) {
            groupEnabled = true;
            this.sortType = group.getImageSortType();
            this.sortDesc = group.isImageSortDesc();
        }else{
            this.sortType = AppPreferences.getInstance().getAlbumImageSortType();
            this.sortDesc = AppPreferences.getInstance().isAlbumImageSortReverse();
        }
    }

    @Override
    protected Drawable createBackground() {
        return DetailDialog.getIconDrawable(ThemeManager.getInstance().getTheme().isLightTheme());
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialog_sort, null);
        ViewStyleHelper.applyStyle(contentView);
        contentView.findViewById(IdRes.sort_default).setOnClickListener(this);
        // The default row is made visible only in mode 0. Mode 2 hides the size row and relabels
        // the two section headers.
        if (mode == 0) {
            contentView.findViewById(IdRes.sort_default).setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            contentView.findViewById(IdRes.sort_size).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(IdRes.sort_primary_label)).setText(StringIds2.sort_primary_label_album);
            ((TextView) contentView.findViewById(IdRes.sort_secondary_label)).setText(StringIds2.sort_secondary_label_album);
        }
        contentView.findViewById(IdRes.sort_size).setOnClickListener(this);
        contentView.findViewById(IdRes.sort_name).setOnClickListener(this);
        contentView.findViewById(IdRes.sort_duration).setOnClickListener(this);
        contentView.findViewById(IdRes.sort_date).setOnClickListener(this);
        contentView.findViewById(IdRes.sort_type).setOnClickListener(this);
        contentView.findViewById(IdRes.sort_date_created).setOnClickListener(this);
        contentView.findViewById(IdRes.sort_format).setOnClickListener(this);
        // groupButton is the ascending row and groupOrderButton is the descending row.
        // updateSelection enables and disables them.
        groupButton=contentView.findViewById(IdRes.sort_ascending);
        groupButton.setOnClickListener(this);
        groupOrderButton=contentView.findViewById(IdRes.sort_descending);
        groupOrderButton.setOnClickListener(this);
        View groupView = contentView.findViewById(IdRes.sort_group);
        // The per-album toggle appears only in mode 2 with a real album group. The time, label and
        // location pseudo-groups are excluded.
        boolean groupVisible = mode == 2 && group != null && group.getAlbumId() != GroupEntity.TIME_ID && group.getAlbumId() != GroupEntity.LABEL_ID && group.getAlbumId() != GroupEntity.LOCATION_ID;
        groupView.setVisibility(groupVisible ? View.VISIBLE : View.GONE);
        groupView.setOnClickListener(this);
        contentView.findViewById(IdRes.sort_group_divider).setVisibility(groupVisible ? View.VISIBLE : View.GONE);
        contentView.findViewById(IdRes.dialog_ok).setOnClickListener(this);
        contentView.findViewById(IdRes.dialog_close).setOnClickListener(this);

        sortDefaultIcon = contentView.findViewById(IdRes.sort_default_icon);
        sortSizeIcon = contentView.findViewById(IdRes.sort_size_icon);
        sortNameIcon = contentView.findViewById(IdRes.sort_name_icon);
        sortDurationIcon = contentView.findViewById(IdRes.sort_duration_icon);
        sortDateIcon = contentView.findViewById(IdRes.sort_date_icon);
        sortTypeIcon = contentView.findViewById(IdRes.sort_type_icon);
        sortDateAddedIcon = contentView.findViewById(IdRes.sort_date_created_icon);
        sortFormatIcon = contentView.findViewById(IdRes.sort_format_icon);


        ascendingIcon = contentView.findViewById(IdRes.sort_ascending_icon);
        descendingIcon = contentView.findViewById(IdRes.sort_descending_icon);
        groupIcon = contentView.findViewById(IdRes.sort_group_icon);

        updateSelection();
        return contentView;
    }


    /**
     * Clears all eight key icons, then selects one by sortType. Any unlisted value, which includes
     * 1, selects the name icon.
     */
    private void updateSelection() {
        sortDefaultIcon.setSelected(false);
        sortSizeIcon.setSelected(false);
        sortNameIcon.setSelected(false);
        sortDurationIcon.setSelected(false);
        sortDateIcon.setSelected(false);
        sortTypeIcon.setSelected(false);
        sortDateAddedIcon.setSelected(false);
        sortFormatIcon.setSelected(false);

        // Exactly one of the two direction icons is selected, following sortDesc.
        ascendingIcon.setSelected(!sortDesc);
        descendingIcon.setSelected(sortDesc);
        groupIcon.setSelected(groupEnabled);

        switch (sortType) {
            case 0:
                sortDefaultIcon.setSelected(true);
                break;
            case 2:
                sortDateIcon.setSelected(true);
                break;
            case 4:
                sortSizeIcon.setSelected(true);
                break;
            case 7:
                sortTypeIcon.setSelected(true);
                break;
            case 6:
                sortFormatIcon.setSelected(true);
                break;
            case 5:
                sortDurationIcon.setSelected(true);
                break;
            case 3:
                sortDateAddedIcon.setSelected(true);
                break;
            default:
                sortNameIcon.setSelected(true);
                break;
        }
        // ordering buttons are disabled for the default and size sorts
        boolean enabled=sortType != 0 && sortType!=4;
        groupButton.setEnabled(enabled);
        groupButton.setAlpha(enabled ? 1.0f : 0.3f);

        groupOrderButton.setEnabled(enabled);
        groupOrderButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.sort_default) {
            sortType = 0;
            updateSelection();
        } else if (id == IdRes.sort_size) {
            sortType = 4;
            updateSelection();
        } else if (id == IdRes.sort_name) {
            sortType = 1;
            updateSelection();
        } else if (id == IdRes.sort_duration) {
            sortType = 5;
            updateSelection();
        } else if (id == IdRes.sort_date) {
            sortType = 2;
            updateSelection();
        } else if (id == IdRes.sort_type) {
            sortType = 7;
            updateSelection();
        } else if (id == IdRes.sort_date_created) {
            sortType = 3;
            updateSelection();
        } else if (id == IdRes.sort_format) {
            sortType = 6;
            updateSelection();
        } else if (id == IdRes.sort_ascending) {
            sortDesc = false;
            updateSelection();
        } else if (id == IdRes.sort_descending) {
            sortDesc = true;
            updateSelection();
        } else if (id == IdRes.sort_group) {
            // Only flips the local flag. Whether the group is written depends on this value when
            // OK is pressed.
            groupEnabled = !groupEnabled;
            updateSelection();
        } else if (id == IdRes.dialog_ok) {
            if (mode == 2) {
                if (groupEnabled) {
                    // Saves only if the type or direction differs from the group's values. Type 6
                    // (format) always saves and refreshes, even when unchanged.
                    if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc() || sortType == 6) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        // The group object is updated on the calling thread. The database write
                        // and the DataEvent then run on the primary executor.
                        ThreadPools.getPrimaryExecutor().execute(this::saveSortGroup);
                    }
                } else {
                    // Turning the toggle off clears an existing override. The group is reset to 0
                    // and ascending, and it is persisted in the background.
                    boolean changed = group != null && group.getImageSortType() > 0;
                    if (changed) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        ThreadPools.getPrimaryExecutor().execute(this::saveSortImage);
                    }
                    // Same rule as for the group: write the global image sort only on a change, or
                    // always for type 6.
                    if (sortType != AppPreferences.getInstance().getAlbumImageSortType() || sortDesc != AppPreferences.getInstance().isAlbumImageSortReverse() || sortType == 6) {
                        AppPreferences.getInstance().setAlbumImageSortType(sortType);
                        AppPreferences.getInstance().setAlbumImageSortReverse(sortDesc);
                        changed = true;
                    }
                    if (changed) {
                        // Posted here whenever the override was cleared or the prefs changed.
                        // saveSortImage posts its own DataEvent after its database write.
                        EventBus.getDefault().post(DataEvent.of(0));
                    }
                }
            } else if (mode == 0) {
                // Mode 0 and the other modes write their own preference pair and post
                // SortTypeEvent rather than DataEvent.
                if (sortType != AppPreferences.getInstance().getAlbumSortType()
                        || sortDesc != AppPreferences.getInstance().isMainAlbumSortReverse() || sortType == 6) {
                    AppPreferences.getInstance().setAlbumSortType(sortType);
                    AppPreferences.getInstance().setMainAlbumSortReverse(sortDesc);
                    EventBus.getDefault().post(SortTypeEvent.create());
                }
            } else {
                if (sortType != AppPreferences.getInstance().getOtherAlbumSortType()
                        || sortDesc != AppPreferences.getInstance().isOtherAlbumSortReverse() || sortType == 6) {
                    AppPreferences.getInstance().setOtherAlbumSortType(sortType);
                    AppPreferences.getInstance().setOtherAlbumSortReverse(sortDesc);
                    EventBus.getDefault().post(SortTypeEvent.create());
                }
            }
            // OK always closes the dialog, whether or not anything was saved.
            dismiss();
        } else if (id == IdRes.dialog_close) {
            dismiss();
        }
    }

    /**
     * Runs on the executor. The event is posted after the write, so listeners reading the database
     * see the new sort.
     */
    private void saveSortGroup() {
        ImageDatabase.getInstance().saveAlbumById(group);
        EventBus.getDefault().post(DataEvent.of(0));
    }

    /**
     * Persists the cleared override, with the same write-then-post order as saveSortGroup.
     */
    private void saveSortImage() {
        ImageDatabase.getInstance().saveAlbumById(group);
        EventBus.getDefault().post(DataEvent.of(0));
    }


    @Override
    protected boolean isBottom() {
        return true;
    }
}
