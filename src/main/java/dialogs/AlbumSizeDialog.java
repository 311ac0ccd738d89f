/*
 * Shows an album dialog as a fragment, passing file size, album name and listener through
 * BaseDialogFragment's shared store rather than through fragment arguments. newInstance must run
 * before the fragment builds its view. The view comes from an anonymous AlbumDialogBase whose
 * onShow also closes this fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;

import ui.BaseDialogFragment;

public class AlbumSizeDialog extends BaseDialogFragment {

    /**
     * Values are stored under the keys "FileSize", "AlbumName" and "Listener", which
     * onCreateDialogView reads back.
     */
    public static AlbumSizeDialog newInstance(BaseActivity activity, int fileSize, String albumName, AlbumDialogs.AlbumListener listener) {
        BaseDialogFragment.putShared("FileSize", fileSize);
        BaseDialogFragment.putShared("AlbumName", albumName);
        BaseDialogFragment.putShared("Listener", listener);
        return new AlbumSizeDialog();
    }

    @Override
    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If a key is missing, the defaults are 0 for size and a single space for the name.
        return new AlbumDialogs.AlbumDialogBase(context, getSharedOr("FileSize", 0), getSharedOr("AlbumName", " "),
                (AlbumDialogs.AlbumListener) getShared("Listener")) {
            @Override
            public void onShow() {
                super.onShow();
                // Dismissing after super.onShow() means the base dialog's show work runs first,
                // then this fragment closes itself.
                AlbumSizeDialog.this.dismiss();
            }
        }.createView();
    }
}
