/*
 * Lets the user pick a sort type and a direction, then on confirm writes them either to an album
 * entity or to AppPreferences and posts an EventBus event. The factory packs the album and a
 * source type into arguments. onCreateContentView turns those into sortType, sortDescending and
 * useAlbumSort, inflates the layout and calls refreshSelection. Each click handler calls
 * refreshSelection again to redraw the check marks from those fields. Source 2 uses the
 * album-image preferences, source 0 the album-sort preferences, and any other value the
 * other-album preferences.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.SortTypeEvent;

import ui.BaseDialogFragment;

public class ImageSortDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView defaultOptionIcon;
    private ImageView option4Icon;
    private ImageView option1Icon;
    private ImageView option5Icon;
    private ImageView option2Icon;
    private ImageView option7Icon;
    private ImageView option3Icon;
    private ImageView option6Icon;
    private ImageView ascendingIcon;
    private ImageView descendingIcon;
    private ImageView albumSortIcon;
    private View ascendingOption;
    private View descendingOption;
    /**
     * True means descending; this field drives the ascending/descending pair of rows.
     */
    private boolean sortDescending;
    /**
     * Selects which preference pair is read and written. It is forced to 2 whenever an album is
     * passed.
     */
    private int sourceType;
    /**
     * 0 is the default option and 1 to 7 are the numbered options. refreshSelection shows any
     * other value as option 1.
     */
    private int sortType;
    private GroupEntity album;
    /**
     * When true inside an album, the choice is stored on that album instead of in the shared
     * album-image preferences.
     */
    private boolean useAlbumSort;

    public static ImageSortDialog newInstance(GroupEntity album, int sourceType) {
        ImageSortDialog dialog = new ImageSortDialog();
        Bundle args = new Bundle();
        args.putParcelable("album", album);
        args.putInt("type", sourceType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Clears every type check first so that exactly one ends up selected, then checks the one for
     * sortType.
     */
    private void refreshSelection() {
        defaultOptionIcon.setSelected(false);
        option4Icon.setSelected(false);
        option1Icon.setSelected(false);
        option5Icon.setSelected(false);
        option2Icon.setSelected(false);
        option7Icon.setSelected(false);
        option3Icon.setSelected(false);
        option6Icon.setSelected(false);
        ascendingIcon.setSelected(!sortDescending);
        descendingIcon.setSelected(sortDescending);
        albumSortIcon.setSelected(useAlbumSort);
        switch (sortType) {
            case 0:
                defaultOptionIcon.setSelected(true);
                break;
            // This branch also covers sortType 1 and any value outside 0 to 7, so an unknown
            // stored type shows as option 1.
            default:
                option1Icon.setSelected(true);
                break;
            case 2:
                option2Icon.setSelected(true);
                break;
            case 3:
                option3Icon.setSelected(true);
                break;
            case 4:
                option4Icon.setSelected(true);
                break;
            case 5:
                option5Icon.setSelected(true);
                break;
            case 6:
                option6Icon.setSelected(true);
                break;
            case 7:
                option7Icon.setSelected(true);
                break;
        }
        // Types 0 and 4 take no direction, so both direction rows are disabled and dimmed to 30%
        // alpha. The stored direction is still shown, and it is still saved on confirm.
        boolean enableDirection = (sortType == 0 || sortType == 4) ? false : true;
        ascendingOption.setEnabled(enableDirection);
        ascendingOption.setAlpha(enableDirection ? 1.0f : 0.3f);
        descendingOption.setEnabled(enableDirection);
        descendingOption.setAlpha(enableDirection ? 1.0f : 0.3f);
    }

    /**
     * Persists the album entity as already changed by onClick and posts DataEvent 0. It runs on a
     * pool thread started from onClick.
     */
    private void saveAlbumSortAndNotify() {
        ImageDatabase.getInstance().saveAlbumById(album);
        EventBus.getDefault().post(DataEvent.of(0));
    }

    private void resetAlbumSortAndNotify() {
        ImageDatabase.getInstance().saveAlbumById(album);
        EventBus.getDefault().post(DataEvent.of(0));
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the fields keep their Java defaults: source 0, type 0, ascending and
        // no album.
        Bundle args = getArguments();
        if (args != null) {
            album = args.getParcelable("album");
            sourceType = args.getInt("type");
            if (album != null) {
                sourceType = 2;
                // A positive type on the album means the album has its own sort. Zero or less
                // falls back to the shared album-image preferences and leaves the switch off.
                if (album.getImageSortType() > 0) {
                    useAlbumSort = true;
                    sortType = album.getImageSortType();
                    sortDescending = album.isImageSortDesc();
                } else {
                    sortType = AppPreferences.getInstance().getAlbumImageSortType();
                    sortDescending = AppPreferences.getInstance().isAlbumImageSortReverse();
                }
            } else if (sourceType == 2) {
                sortType = AppPreferences.getInstance().getAlbumImageSortType();
                sortDescending = AppPreferences.getInstance().isAlbumImageSortReverse();
            } else if (sourceType == 0) {
                sortType = AppPreferences.getInstance().getAlbumSortType();
                sortDescending = AppPreferences.getInstance().isMainAlbumSortReverse();
            } else {
                sortType = AppPreferences.getInstance().getOtherAlbumSortType();
                sortDescending = AppPreferences.getInstance().isOtherAlbumSortReverse();
            }
        }
        View view = inflater.inflate(StringIds.dialog_image_sort, null);
        ViewStyleHelper.applyStyle(view);
        view.findViewById(IdRes.sort_option_default).setOnClickListener(this);
        // Only source 0 sets the default option visible. Inside an album, option 4 is hidden and
        // options 1 and 2 get album-specific labels.
        if (sourceType == 0) {
            view.findViewById(IdRes.sort_option_default).setVisibility(View.VISIBLE);
        } else if (sourceType == 2) {
            view.findViewById(IdRes.sort_option_4).setVisibility(View.GONE);
            ((TextView) view.findViewById(IdRes.sort_option_2_text)).setText(StringIds2.album_sort_option_2);
            ((TextView) view.findViewById(IdRes.sort_option_1_text)).setText(StringIds2.album_sort_option_1);
        }
        view.findViewById(IdRes.sort_option_4).setOnClickListener(this);
        view.findViewById(IdRes.sort_option_1).setOnClickListener(this);
        view.findViewById(IdRes.sort_option_5).setOnClickListener(this);
        view.findViewById(IdRes.sort_option_2).setOnClickListener(this);
        view.findViewById(IdRes.sort_option_7).setOnClickListener(this);
        view.findViewById(IdRes.sort_option_3).setOnClickListener(this);
        view.findViewById(IdRes.sort_option_6).setOnClickListener(this);
        ascendingOption = view.findViewById(IdRes.sort_ascending);
        ascendingOption.setOnClickListener(this);
        descendingOption = view.findViewById(IdRes.sort_descending);
        descendingOption.setOnClickListener(this);
        View albumSortSwitch = view.findViewById(IdRes.album_sort_switch);
        // The per-album switch appears only for source 2 with a real album whose id is none of
        // TIME_ID, LABEL_ID or LOCATION_ID. As a result, useAlbumSort can only become true when
        // album is non-null.
        boolean showAlbumSort = (sourceType != 2 || album == null || album.getAlbumId() == GroupEntity.TIME_ID || album.getAlbumId() == GroupEntity.LABEL_ID || album.getAlbumId() == GroupEntity.LOCATION_ID) ? false : true;
        albumSortSwitch.setVisibility(showAlbumSort ? View.VISIBLE : View.GONE);
        albumSortSwitch.setOnClickListener(this);
        view.findViewById(IdRes.album_sort_section).setVisibility(showAlbumSort ? View.VISIBLE : View.GONE);
        view.findViewById(IdRes.dialog_confirm).setOnClickListener(this);
        view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
        defaultOptionIcon = view.findViewById(IdRes.sort_option_default_icon);
        option4Icon = view.findViewById(IdRes.sort_option_4_icon);
        option1Icon = view.findViewById(IdRes.sort_option_1_icon);
        option5Icon = view.findViewById(IdRes.sort_option_5_icon);
        option2Icon = view.findViewById(IdRes.sort_option_2_icon);
        option7Icon = view.findViewById(IdRes.sort_option_7_icon);
        option3Icon = view.findViewById(IdRes.sort_option_3_icon);
        option6Icon = view.findViewById(IdRes.sort_option_6_icon);
        ascendingIcon = view.findViewById(IdRes.sort_ascending_icon);
        descendingIcon = view.findViewById(IdRes.sort_descending_icon);
        albumSortIcon = view.findViewById(IdRes.album_sort_switch_icon);
        // Runs last because it dereferences every icon and both direction rows found above.
        refreshSelection();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Option and direction taps only change fields and redraw; nothing is saved until confirm.
        if (id == IdRes.sort_option_default) {
            sortType = 0;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_option_4) {
            sortType = 4;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_option_1) {
            sortType = 1;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_option_5) {
            sortType = 5;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_option_2) {
            sortType = 2;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_option_7) {
            sortType = 7;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_option_3) {
            sortType = 3;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_option_6) {
            sortType = 6;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_ascending) {
            sortDescending = false;
            refreshSelection();
            return;
        }
        if (id == IdRes.sort_descending) {
            sortDescending = true;
            refreshSelection();
            return;
        }
        if (id == IdRes.album_sort_switch) {
            useAlbumSort = !useAlbumSort;
            refreshSelection();
            return;
        }
        // Each branch saves only when the type or direction differs from what is stored, or when
        // sortType is 6, which is always re-applied. Cancel, and a confirm with no change, only
        // dismiss.
        if (id == IdRes.dialog_confirm) {
            if (sourceType == 2) {
                if (useAlbumSort) {
                    // album is non-null here because useAlbumSort can only be true with an album.
                    // Example: the album stores type 3 ascending and the user picks type 3
                    // descending, so the entity is updated and saved.
                    if (sortType != album.getImageSortType() || sortDescending != album.isImageSortDesc() || sortType == 6) {
                        album.setImageSortType(sortType);
                        album.setImageSortDesc(sortDescending);
                        // The entity is changed on this thread first, so the pool thread saves the
                        // new values.
                        ThreadPools.getPrimaryExecutor().execute(() -> {
                            saveAlbumSortAndNotify();
                        });
                    }
                } else {
                    // With the switch off, any sort the album has of its own is dropped: its type
                    // is reset to 0 and saved, and the shared album-image preferences apply
                    // instead.
                    boolean needRefresh = false;
                    if (album != null && album.getImageSortType() > 0) {
                        needRefresh = true;
                        album.setImageSortType(0);
                        album.setImageSortDesc(false);
                        ThreadPools.getPrimaryExecutor().execute(() -> {
                            resetAlbumSortAndNotify();
                        });
                    }
                    // Example: the preferences hold type 2 ascending and the user confirms type 2
                    // descending, so the reverse flag is written and needRefresh becomes true.
                    if (sortType != AppPreferences.getInstance().getAlbumImageSortType() ||
                            sortDescending != AppPreferences.getInstance().isAlbumImageSortReverse() ||
                            sortType == 6) {
                        needRefresh = true;
                        AppPreferences.getInstance().setAlbumImageSortType(sortType);
                        AppPreferences.getInstance().setAlbumImageSortReverse(sortDescending);
                    }
                    // The reset path also posts its own DataEvent from the pool thread.
                    if (needRefresh) {
                        EventBus.getDefault().post(DataEvent.of(0));
                    }
                }
            } else if (sourceType == 0) {
                // Album-list sources post SortTypeEvent instead of DataEvent.
                if (sortType != AppPreferences.getInstance().getAlbumSortType() ||
                        sortDescending != AppPreferences.getInstance().isMainAlbumSortReverse() ||
                        sortType == 6) {
                    AppPreferences.getInstance().setAlbumSortType(sortType);
                    AppPreferences.getInstance().setMainAlbumSortReverse(sortDescending);
                    EventBus.getDefault().post(SortTypeEvent.create());
                }
            } else if (sortType != AppPreferences.getInstance().getOtherAlbumSortType() ||
                    sortDescending != AppPreferences.getInstance().isOtherAlbumSortReverse() ||
                    sortType == 6) {
                AppPreferences.getInstance().setOtherAlbumSortType(sortType);
                AppPreferences.getInstance().setOtherAlbumSortReverse(sortDescending);
                EventBus.getDefault().post(SortTypeEvent.create());
            }
            // Dismisses on every confirm, whether or not anything was saved.
            dismiss();
            return;
        }
        if (id == IdRes.dialog_cancel) {
            dismiss();
        }
    }
}
