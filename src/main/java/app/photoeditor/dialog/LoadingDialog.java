/*
 * Non-cancelable loading dialog fragment that shows a tinted LoadingView while an image save runs.
 * It closes when the SaveProgressListener reports that the save finished. It registers with the
 * default EventBus when its view is created and unregisters when the view is destroyed, so the
 * subscription lasts only as long as the view.
 */
package app.photoeditor.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import app.imagesave.SaveProgressListener;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.StringIds;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.view.loadingview.LoadingView;
import common.ShapeDrawables;

public class LoadingDialog extends BaseDialogFragment<BActivity> implements SaveProgressListener {
    @Override
    protected int getDialogPadding() {
        return 16;
    }


    @Override
    protected Drawable createBackground() {
        return ShapeDrawables.createRounded(-1, 8);
    }

    /**
     * Progress updates are ignored, so the view never shows a percentage.
     */
    @Override
    public void onSaveProgress(int progress) {

    }

    @Override
    public void onSaveFinished() {
        dismiss();
    }

    @Override
    protected boolean allowsCancel() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(StringIds.dialog_loading, null);
        ((LoadingView) view.findViewById(IdRes.loading_view)).setColor(getResources().getColor(ColorRes.loading_color));
        // Together with allowsCancel returning false, this stops back presses and outside taps
        // from closing the dialog; it closes through onSaveFinished or an explicit dismiss.
        setCancelable(false);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
