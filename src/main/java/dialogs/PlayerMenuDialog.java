/*
 * Shows a bottom-sheet menu for playback with resume, stop, pause and start entries. One onClick
 * handles every entry, mapping the tapped view's id to the matching method on the PlaybackCallback
 * and then dismissing. On Android versions before N the stop and pause entries are hidden.
 */
package dialogs;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ui.callback.PlaybackCallback;

import app.gallery.ui.ViewStyleHelper;

import app.res.LayoutIds;
import app.resources.ViewIds;

import ui.BaseDialog;

public class PlayerMenuDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null; then taps call nothing and the menu stays open.
     */
    private final PlaybackCallback callback;

    public PlayerMenuDialog(Context context, PlaybackCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_player_menu, null);
        ViewStyleHelper.applyStyle(view);
        ((TextView) view.findViewById(ViewIds.menu_resume)).setOnClickListener(this);
        TextView tvStop = view.findViewById(ViewIds.menu_stop);
        tvStop.setOnClickListener(this);
        TextView tvPause = view.findViewById(ViewIds.menu_pause);
        tvPause.setOnClickListener(this);
        // Below API level 24 only resume and start remain visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tvStop.setVisibility(View.GONE);
            tvPause.setVisibility(View.GONE);
        }
        view.findViewById(ViewIds.menu_start).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissal sits inside this check, so without a callback no tap closes the menu.
        if (callback != null) {
            if (v.getId() == ViewIds.menu_resume) {
                callback.onResume();
            } else if (v.getId() == ViewIds.menu_stop) {
                callback.onStop();
            } else if (v.getId() == ViewIds.menu_pause) {
                callback.onPause();
            } else if (v.getId() == ViewIds.menu_start) {
                callback.onStart();
            }
            // Any exception from dismiss is swallowed so that the click handler never throws after
            // the callback has run.
            try {
                dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }
}
