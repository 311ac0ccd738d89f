/*
 * Confirms removal of one or more download tasks. A single task goes to removeDownload and several
 * go to removeDownloads, and then a RemoveFilesEvent carrying the same list is dispatched. The
 * list is passed through BundleUtil under "deleteTask": onViewCreated reads it with the false
 * flag, and onDestroy reads it again with true, except during a configuration change.
 */
package app.dialog4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.video.entity.DownloadFile;

import app.playback.AudioController;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.resources.StringRes;
import app.transfer.DownloadManager;
import util.BundleUtil;
import util.ListUtils;
import app.event.RemoveFilesEvent;

import java.util.List;

public class DeleteTasksDialog extends BaseDialogFragment {

    private List<DownloadFile> tasks;

    public static DeleteTasksDialog newInstance(List<DownloadFile> tasks) {
        BundleUtil.put("deleteTask", tasks);
        return new DeleteTasksDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.confirmDialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tasks = (List<DownloadFile>) BundleUtil.get("deleteTask", false);
        // Both the message and the removal call follow this flag; for example, a one-task list
        // gets the singular message and removeDownload(tasks.get(0)).
        boolean isSingle = ListUtils.count(tasks) == 1;
        TextView titleView = view.findViewById(ViewIds.dialogTitle);
        TextView messageView = view.findViewById(ViewIds.dialogMessage);
        titleView.setText(activity.getString(StringRes.delete));
        messageView.setText(isSingle ? StringRes.deleteTaskMessage : StringRes.deleteTasksMessage);
        ((TextView) view.findViewById(ViewIds.dialogConfirm)).setText(StringRes.delete);
        view.findViewById(ViewIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (isSingle) {
                    DownloadManager.getInstance().removeDownload(tasks.get(0));
                } else {
                    DownloadManager.getInstance().removeDownloads(tasks);
                }
                AudioController.getInstance().dispatchCustomEvent(RemoveFilesEvent.of(tasks));
            }
        });
        view.findViewById(ViewIds.dialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This step is skipped while the activity is recreated for a configuration change, so the
        // rebuilt dialog can still read the list in onViewCreated. A null activity counts as a
        // final destroy.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            BundleUtil.get("deleteTask", true);
        }
    }
}
