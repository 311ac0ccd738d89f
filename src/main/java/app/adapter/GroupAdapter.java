/*
 * Lists downloadable shop groups in a RecyclerView, one row per group given to setGroups, with a
 * display name, an item count, a remote cover and a progress button. Each bind picks a count
 * string and a local save folder from the adapter's type, then asks DownloadHelper for the group's
 * state to set the button and the new tag. Rows not yet downloaded register as group download
 * listeners, so a finished download can flip the button to done. refreshChecks sends a "check"
 * payload that reruns only the state check. Taps either open the details screen or apply a
 * finished group through the shop activity.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.view.NewTagView;

import java.util.ArrayList;
import java.util.List;

import resource.DownloadHelper;
import resource.UrlConstants;
import loader.ImageLoader;
import helper.StringHelper;
import downloader.DownloadListener;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {
    private ShopActivity activity;
    private Fragment fragment;
    private List<ResourceBean.GroupBean> groups;
    /**
     * Resource kind: 0 selects the background count string and folder, 1 and 2 the sticker ones;
     * it is also passed to the details screen and to applyGroup.
     */
    private int type;

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ButtonProgressView actionButton;
        private ImageView cover;
        private ResourceBean.GroupBean group;
        /**
         * Local save folder of the bound group, set in bind and read by
         * DownloadHelper.getGroupState in updateButtonState.
         */
        private String path;
        private NewTagView tag;
        private TextView titleView;
        private TextView countView;

        public GroupHolder(View view) {
            super(view);
            this.tag = view.findViewById(IdRes.new_tag);
            this.cover = view.findViewById(IdRes.group_cover);
            this.titleView = view.findViewById(IdRes.group_title);
            this.countView = view.findViewById(IdRes.group_count);
            this.actionButton = view.findViewById(IdRes.group_action);
            // The row and the action button share one onClick, which tells them apart by view id.
            view.setOnClickListener(this);
            this.actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == IdRes.group_action) {
                // The button acts only in its default or done state and ignores taps in any other
                // state; default opens details with request code 37 so the fragment receives the
                // result.
                if (this.actionButton.getState() == ButtonProgressView.STATE_DEFAULT) {
                    ShopDetailsActivity.openForResult(GroupAdapter.this.fragment, GroupAdapter.this.type, this.group, 37);
                } else if (this.actionButton.getState() == ButtonProgressView.STATE_DONE) {
                    GroupAdapter.this.activity.applyGroup(GroupAdapter.this.type, this.group.getGroup_name());
                }
            } else {
                // A tap anywhere else on the row always opens the details screen, whatever the
                // download state.
                ShopDetailsActivity.openForResult(GroupAdapter.this.fragment, GroupAdapter.this.type, this.group, 37);
            }
        }

        @Override
        public void onDownloadProgress(String key, long current, long total) {
        }

        @Override
        public void onDownloadStart(String key) {
        }

        @Override
        public void onDownloadFinish(String key, int status) {
            // Group listeners are keyed by group name, so this drops events for a group the
            // recycled holder no longer shows, or any event before bind has set a group.
            if (this.group == null || !this.group.getGroup_name().equals(key)) {
                return;
            }
            // Only status 0 marks the group done and hides the new tag; statuses 1 and 2 return
            // the button to default, and other values change nothing.
            if (status == 2) {
                this.actionButton.setState(ButtonProgressView.STATE_DEFAULT);
            } else if (status == 1) {
                this.actionButton.setState(ButtonProgressView.STATE_DEFAULT);
            } else if (status == 0) {
                this.actionButton.setState(ButtonProgressView.STATE_DONE);
                this.tag.setVisibility(View.GONE);
            }
        }

        public void bind(int position) {
            String format;
            // Must be set before updateButtonState runs, since that method reads this group and
            // the path chosen below.
            this.group = GroupAdapter.this.groups.get(position);
            switch (GroupAdapter.this.type) {
                case 0:
                    // The count is the size of the group's data list, e.g. 12 entries formats
                    // background_count with 12.
                    format = String.format(GroupAdapter.this.activity.getString(StringRes.background_count), new Object[]{Integer.valueOf(this.group.getDataList().size())});
                    this.path = UrlConstants.SAVE_DIR + "/Background/" + this.group.getGroup_name();
                    break;
                case 1:
                case 2:
                    format = String.format(GroupAdapter.this.activity.getString(StringRes.sticker_count), new Object[]{Integer.valueOf(this.group.getDataList().size())});
                    this.path = UrlConstants.SAVE_DIR + "/Sticker/" + this.group.getGroup_name();
                    break;
                default:
                    // Unknown types get no count text.
                    format = null;
                    break;
            }
            this.titleView.setText(StringHelper.getDisplayName(GroupAdapter.this.activity, this.group.getGroup_name()));
            this.countView.setText(format);
            ImageLoader.loadRemote(GroupAdapter.this.activity, UrlConstants.BASE_URL + this.group.getPreview_bg_url(), this.cover);
            updateButtonState();
        }

        public void updateButtonState() {
            // Each entry's relative url is prefixed with BASE_URL, so the helper receives full
            // download urls.
            List urls = new ArrayList();
            for (ResourceBean.GroupBean.DataListBean url : this.group.getDataList()) {
                urls.add(UrlConstants.BASE_URL + url.getUrl());
            }
            int state = DownloadHelper.getGroupState(this.group.getGroup_name(), this.path, urls);
            // States 0 and 2 register this holder so onDownloadFinish can update the button later;
            // only state 3 is shown as done.
            if (state == 0 || state == 2) {
                DownloadHelper.addGroupListener(this.group.getGroup_name(), this);
                this.actionButton.setState(ButtonProgressView.STATE_DEFAULT);
            } else if (state == 3) {
                this.actionButton.setState(ButtonProgressView.STATE_DONE);
            } else {
                this.actionButton.setState(ButtonProgressView.STATE_DEFAULT);
            }
            // Tag groups uploaded within the last 30 days that are not downloaded yet
            boolean isNew = System.currentTimeMillis() - this.group.getUploadTime() < 2592000000L && state != 3;
            this.tag.setVisibility(isNew ? View.VISIBLE : View.GONE);
        }
    }

    public GroupAdapter(ShopActivity shopActivity, Fragment fragment, int type) {
        this.activity = shopActivity;
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setGroups supplies a list, so nothing binds while groups is null.
        return this.groups == null ? 0 : this.groups.size();
    }

    public void refreshChecks() {
        // The "check" payload routes to the three-argument onBindViewHolder, which rechecks
        // download state without reloading text or cover.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(GroupHolder groupHolder, int position) {
        groupHolder.bind(position);
    }

    @Override
    public void onBindViewHolder(GroupHolder groupHolder, int position, List<Object> list) {
        // An empty payload list means a full rebind, which the base class forwards to the
        // two-argument onBindViewHolder.
        if (list.isEmpty()) {
            super.onBindViewHolder(groupHolder, position, list);
        } else {
            groupHolder.updateButtonState();
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GroupHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.layout_group_item, viewGroup, false));
    }

    public void setGroups(List<ResourceBean.GroupBean> list) {
        // The list reference is stored as given, so later changes to it appear only after another
        // notify.
        this.groups = list;
        notifyDataSetChanged();
    }
}
