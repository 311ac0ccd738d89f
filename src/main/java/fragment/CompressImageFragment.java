package fragment;

import android.content.DialogInterface;
import android.view.Gravity;

import app.clean.dialog.DialogFactory;
import app.dialog3.DialogHelper;
import app.filetab.ImageTabProvider;
import app.resources.StringRes;
import app.util.DialogUtil;

import com.prisario.deepcleanmodel.activity.ActivityFileBaseTab;

/**
 * Image list page of the compress screen: its button and confirm say Compress.
 */
public class CompressImageFragment extends ImageTabProvider {

    @Override
    protected String getTitleText() {
        return getResources().getString(StringRes.compress);
    }

    @Override
    protected void showDeleteDialog() {
        DialogHelper.DialogBuilder dialogBuilder = DialogFactory.createDialogByState(activity);
        dialogBuilder.title = getString(StringRes.compress);
        dialogBuilder.message = getString(StringRes.compress_confirm);
        dialogBuilder.positiveText = getString(StringRes.compress);
        dialogBuilder.negativeText = getString(StringRes.d);
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity instanceof ActivityFileBaseTab) {
                    ((ActivityFileBaseTab) activity).setAppInfos(adapter.getSelectedApps());
                }
            }
        };
        DialogUtil.showDialog(activity, dialogBuilder, null, Gravity.BOTTOM);
    }
}
