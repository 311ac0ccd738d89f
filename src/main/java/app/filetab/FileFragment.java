/*
 * Fragment page that lists selectable items in a RecyclerView, with one action button labelled
 * with the total size of the selection. initView wires the adapter to the host activity's data and
 * registers for EventBus AppGroup events, which remove apps from the list; onDestroyView
 * unregisters. Selection changes arrive through onProgress, which refreshes the activity's current
 * fragment and relabels the button. Tapping the button asks for confirmation before passing the
 * selected items to the activity's cleanApps. Subclasses swap the tab key, title, confirm message,
 * layout and layout manager.
 */
package app.filetab;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.AppSelectAdapter;
import app.base2.BaseFragment;
import app.clean.dialog.DialogFactory;
import app.clean.event.AppGroup;
import app.selmevio.AppInfoFactory;
import app.dialog3.DialogHelper;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.DialogUtil;

import com.prisario.deepcleanmodel.activity.ActivityFileBaseTab;
import com.prisario.deepcleanmodel.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileFragment extends BaseFragment implements View.OnClickListener, ProgressListener {
    protected AppSelectAdapter adapter;
    protected TextView actionButton;

    /**
     * A positive size enables the button and labels it with the title followed by the formatted
     * size in parentheses; zero or a negative size disables it and shows only the title.
     */
    private void updateButton(long selectedSize) {
        if (selectedSize > 0) {
            actionButton.setEnabled(true);
            actionButton.setText(getTitleText() + " (" +
                    StorageUtils.formatSize(selectedSize) + ")");
        } else {
            actionButton.setEnabled(false);
            actionButton.setText(getTitleText());
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.u;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = rootView.findViewById(IdRes.v0);

        setupLayoutManager(recyclerView);

        // Casts the host to the deep-clean BaseActivity, so the fragment must be hosted by one.
        adapter = new AppSelectAdapter((BaseActivity) activity, getTabKey());

        // Runs before the listener and list are set, so the activity's selection is in place when
        // the items arrive.
        setupAdapterData();
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);

        // appInfos is inherited, and the adapter displays it.
        adapter.setApps(appInfos);

        actionButton = rootView.findViewById(IdRes.h0);
        actionButton.setText(getTitleText());
        actionButton.setOnClickListener(this);
        // Starts disabled with the bare title until a selection change reports a size.
        actionButton.setEnabled(false);
        adapter.notifySelectionChanged();
    }

    public void toggleSelectAll() {
        adapter.toggleSelectAll();
    }

    protected String getTabKey() {
        return "file";
    }

    protected String getTitleText() {
        return getResources().getString(StringRes.k0);
    }

    /** What the confirm asks before the page's action runs. */
    protected int getConfirmMessage() {
        return StringRes.m0;
    }

    public boolean isAllChecked() {
        return adapter.isAllSelected();
    }

    /**
     * Both the dialog title and the positive button use the page title. Only the positive button
     * passes the selection on, and only when the host is an ActivityFileBaseTab.
     */
    protected void showDeleteDialog() {
        DialogHelper.DialogBuilder dialogBuilder = DialogFactory.createDialogByState(activity);
        dialogBuilder.title = getTitleText();
        dialogBuilder.message = getString(getConfirmMessage());
        dialogBuilder.positiveText = getTitleText();
        dialogBuilder.negativeText = getString(StringRes.d);
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity instanceof ActivityFileBaseTab) {
                    ((ActivityFileBaseTab) activity).cleanApps(adapter.getSelectedApps());
                }
            }
        };
        DialogUtil.showDialog(activity, dialogBuilder, null, Gravity.BOTTOM);
    }

    /**
     * Rebinds the rows and recomputes the button from the adapter's current selected size.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        updateButton(adapter.getSelectedSize());
    }

    protected void setupLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Hosts other than ActivityFileBaseTab leave the adapter's selection untouched.
     */
    protected void setupAdapterData() {
        if (activity instanceof ActivityFileBaseTab) {
            adapter.setSelectedApps(((ActivityFileBaseTab) activity).getAppInfos());
        }
    }

    /**
     * Receives the selected total size from the adapter, which holds this fragment as its
     * selection listener.
     */
    @Override
    public void onProgress(long selectedSize) {
        if (activity instanceof ActivityFileBaseTab) {
            ((ActivityFileBaseTab) activity).refreshCurrentFragment();
        }

        updateButton(selectedSize);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.h0) {
            showDeleteDialog();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(AppGroup appGroup) {
        // Removes the event group's apps from the list, then rebinds the rows and the selection
        // state.
        AppInfoFactory.removeAllItems(appInfos, appGroup.getApps());
        adapter.setApps(appInfos);
        adapter.notifySelectionChanged();
    }
}
