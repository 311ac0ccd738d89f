/*
 * Shows a one-button download notice. Its button opens ActivityDownload and closes the dialog, and
 * the cancel button of the shared confirm layout is hidden, so viewing downloads is the only
 * action offered.
 */
package app.dialog4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.video.activity.ActivityDownload;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.resources.StringRes;

public class DownloadPromptDialog extends BaseDialogFragment {

    public static DownloadPromptDialog newInstance() {
        return new DownloadPromptDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.confirmDialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(ViewIds.dialogTitle);
        TextView messageView = view.findViewById(ViewIds.dialogMessage);
        titleView.setText(activity.getString(StringRes.download));
        messageView.setText(StringRes.downloadPromptMessage);
        ((TextView) view.findViewById(ViewIds.dialogConfirm)).setText(StringRes.viewDownloads);
        view.findViewById(ViewIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDownload.start(activity, true, true);
                dismiss();
            }
        });
        view.findViewById(ViewIds.dialogCancel).setVisibility(View.GONE);
    }
}
