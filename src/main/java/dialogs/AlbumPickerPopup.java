/*
 * Dialog that lists album groups in a vertical list. Row 0 is an "add" row and each group follows
 * it, so every adapter position is one more than its list index. Tapping a group row makes it the
 * selected group, which starts as the first group, and refreshes only the check marks through a
 * payload. Confirm dismisses and passes the selected group to the listener. The add row dismisses
 * and calls onClear instead. The list's height is capped at a row count that depends on
 * orientation.
 */
package dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gallery.adapter.BaseGalleryAdapter;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ViewStyleHelper;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.util2.DensityUtils;
import util.ListUtils;
import util.ScreenUtils;

import ui.BaseDialog;
import ui.callback.GroupSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumPickerPopup extends BaseDialog {
    private final GroupSelectionListener listener;
    private final List<GroupEntity> groups;

    private GroupEntity selectedGroup;

    private GalleryRecyclerView recyclerView;

    public AlbumPickerPopup(BaseActivity activity, List<GroupEntity> groups, GroupSelectionListener listener) {
        super(activity);
        // The list is copied, so later changes to the caller's list cannot shift the positions the
        // adapter uses.
        this.groups = new ArrayList<>(groups);
        this.listener = listener;
        // With an empty list, selectedGroup stays null, and confirming passes null to
        // onGroupChosen.
        if (ListUtils.size(this.groups) > 0) {
            this.selectedGroup = this.groups.get(0);
        }

    }


    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Dismisses first, then hands over whatever group is selected at that moment.
     */
    private void onConfirmClick(View view) {
        dismiss();
        listener.onGroupChosen(selectedGroup);
    }


    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialog_album_picker, null);
        ViewStyleHelper.applyStyle(contentView);
        TextView cancelView = contentView.findViewById(IdRes.dialog_cancel);
        TextView confirmView = contentView.findViewById(IdRes.dialog_confirm);
        cancelView.setOnClickListener(v -> onCancelClick(v));
        confirmView.setOnClickListener(v -> onConfirmClick(v));
        recyclerView = contentView.findViewById(IdRes.album_list);
        GroupAdapter adapter = new GroupAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setAdapter(adapter);
        // This must run after recyclerView is assigned, because updateHeight reads and rewrites
        // its layout params.
        updateHeight(ScreenUtils.isLandscape(context));
        return contentView;

    }

    private void updateHeight(boolean landscape) {
        // Number of 80dp rows to show: 2.5 in landscape, 4.5 in portrait.
        float itemCount = landscape ? 2.5f : 4.5f;
        if (groups != null) {
            // The count includes the add row. For example, 2 groups in portrait gives 3 rows, or
            // 240dp. 10 groups gives the 4.5 cap, or 360dp.
            itemCount = groups.size() + 1 < itemCount ? groups.size() + 1 : itemCount;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // The height is also capped by the screen height in landscape and by the screen width
            // in portrait.
            params.height = Math.min(DensityUtils.dpToPx(context, itemCount * 80f), landscape ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context));
            recyclerView.setLayoutParams(params);
        }
    }


    public class GroupAdapter extends BaseGalleryAdapter {


        @Override
        public void bindItem(BaseGalleryViewHolder holder, int position, List<Object> dps) {
            if (holder instanceof GroupViewHolder) {
                // Subtracts 1 because position 0 is the add row.
                GroupEntity group = groups.get(position - 1);
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                // A full bind happens only without a payload. The "check" payload from a row tap
                // skips the name and cover and refreshes only the check mark below.
                if (dps == null || dps.isEmpty()) {
                    groupViewHolder.nameView.setText(group.getBucketName());
                    // The cover image is loaded only while the darkTheme flag is set.
                    if (AppFlags.darkTheme) {
                        ImageLoader.loadAlbumCover(context, group, groupViewHolder.coverView);
                    }
                }
                // Compares by identity against the shared selection, so exactly the chosen group's
                // row shows as checked.
                groupViewHolder.checkView.setSelected(selectedGroup == group);
            }
        }

        @Override
        public BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // View type 0 is the add row at position 0. Every other position is a group row.
            if (viewType == 0) {
                return new AddViewHolder(LayoutInflater.from(context).inflate(StringIds.item_album_picker_add, parent, false));
            }
            return new GroupViewHolder(LayoutInflater.from(context).inflate(StringIds.item_album_picker, parent, false));
        }


        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getDataCount() {
            // Adds 1 to the group count for the add row.
            return groups != null ? groups.size() + 1 : 0;
        }

        class GroupViewHolder extends BaseGalleryViewHolder implements View.OnClickListener {
            ImageView coverView, checkView;
            TextView nameView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(IdRes.album_item_cover);
                nameView = itemView.findViewById(IdRes.album_item_name);
                checkView = itemView.findViewById(IdRes.album_item_check);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Converts the adapter position back to a list index. Tapping the row that is
                // already selected changes nothing.
                GroupEntity currentGroup = groups.get(getAdapterPosition() - 1);
                if (currentGroup == selectedGroup) {
                    return;
                }
                selectedGroup = currentGroup;
                // Rebinds every row with the "check" payload, so the old and new check marks both
                // update without reloading names or covers.
                notifyItemRangeChanged(0, getItemCount(), "check");
            }
        }

        class AddViewHolder extends BaseGalleryViewHolder implements View.OnClickListener {

            public AddViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The add row closes the picker and asks the listener to clear, without choosing a
                // group.
                dismiss();
                listener.onClear();
            }
        }
    }
}
