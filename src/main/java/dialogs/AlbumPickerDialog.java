/*
 * Shows a list for choosing one album, with a leading row that clears the choice, and reports the
 * result through a GroupSelectionListener. The static factory stores the album list and the
 * listener in a ViewModel scoped to the host activity's ViewModelStore. The dialog reads both back
 * when it builds its content, so they must be set through the factory before the dialog is shown.
 * The inner adapter shifts album positions by one to make room for the clear row. A tap on an
 * album toggles the shared selectedAlbum field, and the confirm button passes that field to the
 * listener.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.gallery.adapter.BaseGalleryAdapter;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;
import app.image.ImageLoader;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.util2.DensityUtils;
import util.ScreenUtils;

import ui.BaseDialogFragment;
import ui.callback.GroupSelectionListener;

import java.util.List;

public class AlbumPickerDialog extends BaseDialogFragment {
    /**
     * Copied from the ViewModel in onCreateContentView. When it is null the list shows no rows and
     * its height is left unchanged.
     */
    private List<GroupEntity> albums;
    private GroupSelectionListener listener;
    private GalleryRecyclerView recyclerView;
    /**
     * The current choice, compared by reference in the adapter; null means no album is chosen.
     */
    private GroupEntity selectedAlbum;

    public static AlbumPickerDialog newInstance(BaseActivity baseActivity, List<GroupEntity> list, GroupSelectionListener groupSelectionListener) {
        // Both calls resolve to one ViewModel instance because they use the same store and class,
        // so the albums and the listener end up on the same object.
        new ViewModelProvider(baseActivity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(baseActivity.getApplication())).get(AlbumPickerViewModel.class).setAlbums(list);
        new ViewModelProvider(baseActivity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(baseActivity.getApplication())).get(AlbumPickerViewModel.class).setListener(groupSelectionListener);
        return new AlbumPickerDialog();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        // The listener is called after dismiss and receives null when no album row is toggled on.
        dismiss();
        if (listener != null) {
            listener.onGroupChosen(selectedAlbum);
        }
    }

    /**
     * Sizes the list to a whole or fractional number of 80 dp rows: at most 4.5 rows in portrait
     * or 2.5 in landscape, fewer when the albums plus the clear row fit, and never more than the
     * screen's height limit. Example: portrait with 2 albums gives 3 rows, or 240 dp; landscape
     * with 5 albums stays at 2.5 rows, or 200 dp.
     */
    private void updateListHeight(boolean isLandscape) {
        float dimBackAlpha = isLandscape ? 2.5f : 4.5f;
        if (albums != null) {
            // The extra one counts the clear row at position 0.
            if (albums.size() + 1 < dimBackAlpha) {
                dimBackAlpha = albums.size() + 1;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.height = Math.min(DensityUtils.dp2px(activity, dimBackAlpha * 80.0f), isLandscape ? ScreenUtils.getLandscapeHeightLimit(activity) : ScreenUtils.getPortraitHeightLimit(activity));
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the same activity-scoped ViewModel that newInstance filled.
        AlbumPickerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(AlbumPickerViewModel.class);
        albums = viewModel.getAlbums();
        listener = viewModel.getListener();
        View view = LayoutInflater.from(activity).inflate(StringIds.dialog_album_picker, null);
        ViewStyleHelper.applyStyle(view);
        TextView cancelButton = view.findViewById(IdRes.album_picker_cancel);
        TextView confirmButton = view.findViewById(IdRes.album_picker_confirm);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        recyclerView = view.findViewById(IdRes.album_picker_list);
        AlbumListAdapter adapter = new AlbumListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setAdapter(adapter);
        // Must run after recyclerView is assigned, since it rewrites that view's layout params.
        updateListHeight(ScreenUtils.isLandscape(activity));
        return view;
    }

    public static class AlbumPickerViewModel extends ViewModel {
        List<GroupEntity> albums;
        GroupSelectionListener listener;

        public List<GroupEntity> getAlbums() {
            return albums;
        }

        public GroupSelectionListener getListener() {
            return listener;
        }

        public void setAlbums(List<GroupEntity> list) {
            albums = list;
        }

        public void setListener(GroupSelectionListener groupSelectionListener) {
            listener = groupSelectionListener;
        }
    }

    public class AlbumListAdapter extends BaseGalleryAdapter {

        /**
         * Position 0 is the clear row (type 0); every other position is an album row (type 1).
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getDataCount() {
            if (albums != null) {
                // Adds one to the album count for the clear row. With a null list nothing is
                // shown, not even that row.
                return albums.size() + 1;
            }
            return 0;
        }

        @Override
        public void bindItem(BaseGalleryAdapter.BaseGalleryViewHolder holder, int position, List<Object> payloads) {
            // The clear-row holder is skipped, so the payload refresh posted over the whole range
            // only touches album rows.
            if (holder instanceof AlbumViewHolder) {
                // Adapter position p maps to album p - 1 because of the leading clear row.
                GroupEntity album = albums.get(position - 1);
                AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
                // A non-empty payload, such as the "check" payload posted on a tap, means only the
                // check mark changes; the name and cover are left as they are.
                if (payloads != null && !payloads.isEmpty()) {
                    boolean isSelected = false;
                    ImageView imageView = albumHolder.checkIcon;
                    if (selectedAlbum == album) {
                        isSelected = true;
                    }
                    imageView.setSelected(isSelected);
                    return;
                }
                albumHolder.nameText.setText(album.getBucketName());
                if (AppFlags.darkTheme) {
                    ImageLoader.loadAlbumCover(activity, album, albumHolder.thumbnail);
                }
                ImageView checkIcon = albumHolder.checkIcon;
                boolean selected = selectedAlbum == album;
                checkIcon.setSelected(selected);
            }
        }

        @Override
        public BaseGalleryAdapter.BaseGalleryViewHolder createItemHolder(ViewGroup viewGroup, int type) {
            if (type == 0) {
                return new AllAlbumsViewHolder(LayoutInflater.from(activity).inflate(StringIds.item_album_picker_all, viewGroup, false));
            }
            return new AlbumViewHolder(LayoutInflater.from(activity).inflate(StringIds.item_album_picker, viewGroup, false));
        }

        class AllAlbumsViewHolder extends BaseGalleryAdapter.BaseGalleryViewHolder implements View.OnClickListener {
            public AllAlbumsViewHolder(View view) {
                super(view);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Calls onClear rather than onGroupChosen, and ignores whatever is in
                // selectedAlbum.
                AlbumPickerDialog.this.dismiss();
                if (listener != null) {
                    listener.onClear();
                }
            }
        }

        class AlbumViewHolder extends BaseGalleryAdapter.BaseGalleryViewHolder implements View.OnClickListener {
            ImageView thumbnail;
            TextView nameText;
            ImageView checkIcon;

            public AlbumViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(IdRes.album_item_thumbnail);
                nameText = view.findViewById(IdRes.album_item_name);
                checkIcon = view.findViewById(IdRes.album_item_check);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Tapping the chosen album again clears the choice; tapping another album replaces
                // it, so at most one album is selected.
                GroupEntity album = albums.get(getAdapterPosition() - 1);
                if (album == selectedAlbum) {
                    selectedAlbum = null;
                } else {
                    selectedAlbum = album;
                }
                // Every row is rebound with the "check" payload because the position of the
                // previously checked row is not tracked.
                notifyItemRangeChanged(0, getItemCount(), "check");
            }
        }
    }
}
