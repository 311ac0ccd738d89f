/*
 * Applies angle, rotation and mirror changes to the collage view's current layout from a bottom
 * panel. Showing the panel turns off the view's adjust, swap and move gestures and loads the
 * layout's angle into the seek bar. Hiding it turns them back on, clears the view's adjust state
 * and sets the bar to 0. Button clicks and user drags of the bar change the current layout and
 * invalidate the view. Both handlers close the operation through the activity when no layout is
 * selected.
 */
package app.collage.panel;

import android.view.View;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.collage.CollageView;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import collage.CollageItem;
import helper.AdPolicy;
import base.BasePanel;
import app.util2.DensityUtils;

public class CollageAdjustPanel extends BasePanel implements View.OnClickListener, CursorSeekBar.OnProgressChangeListener {
    private CollageActivity activity;
    private CollageView collageView;
    private CursorSeekBar strengthSeekBar;

    public CollageAdjustPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // 180 dp converted to pixels for the screen density; for example, 360 px at a density of
        // 2.
        return DensityUtils.dp2px(activity, 180f);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.collageAdjustLayout;
    }

    /**
     * Looks views up in rootView, so rootView must already be set; the constructor calls this
     * right after super.
     */
    public void initViews() {
        rootView.findViewById(IdRes.adjustReset).setOnClickListener(this);
        rootView.findViewById(IdRes.adjustClose).setOnClickListener(this);
        strengthSeekBar = rootView.findViewById(IdRes.adjustSeekBar);
        strengthSeekBar.setListener(this);
        // The three transform buttons get their icon, label and this click listener through
        // AdPolicy.setupButton, so their clicks reach onClick.
        AdPolicy.setupButton(rootView.findViewById(IdRes.adjustRotate), DrawableRes.icRotate, StringIds2.rotate, this);
        AdPolicy.setupButton(rootView.findViewById(IdRes.adjustMirrorLeftRight), DrawableRes.icMirrorLeftRight, StringIds2.mirrorLeftRight, this);
        AdPolicy.setupButton(rootView.findViewById(IdRes.adjustMirrorUpDown), DrawableRes.icMirrorUpDown, StringIds2.mirrorUpDown, this);
    }

    @Override
    public void onClick(View view) {
        // Read once so every branch acts on the same layout; with none selected, any click, reset
        // included, only closes the operation.
        CollageItem currentLayout = collageView.getCurrentLayout();
        if (currentLayout == null) {
            activity.clearOperation();
            return;
        }
        if (view.getId() == IdRes.adjustReset) {
            currentLayout.resetAngle();
            collageView.invalidate();
            // Brings the bar back to 0 after the angle reset, so the slider matches the layout
            // again.
            strengthSeekBar.setProgress(0, true);
        } else if (view.getId() == IdRes.adjustClose) {
            activity.clearOperation();
        } else if (view.getId() == IdRes.adjustRotate) {
            currentLayout.rotate90();
            collageView.invalidate();
        } else if (view.getId() == IdRes.adjustMirrorLeftRight) {
            currentLayout.mirrorLeftRight();
            collageView.invalidate();
        } else if (view.getId() == IdRes.adjustMirrorUpDown) {
            currentLayout.mirrorUpDown();
            collageView.invalidate();
        }
    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
        // Only user drags write the angle; calls reported with fromUser false are ignored and
        // leave the layout unchanged.
        if (fromUser) {
            if (collageView.getCurrentLayout() != null) {
                collageView.getCurrentLayout().setAngle(progress);
                collageView.invalidate();
            } else {
                activity.clearOperation();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar seekBar) {

    }

    @Override
    public void onHide() {
        // Restores the gestures turned off in onShow; the bar is zeroed here, so a later show with
        // no selected layout starts from 0.
        collageView.setAdjustEnabled(true);
        collageView.setSwapEnabled(true);
        collageView.setMoveEnabled(true);
        collageView.invalidate();
        collageView.clearAdjustState();
        strengthSeekBar.setProgress(0, false);
    }

    @Override
    public void onShow() {
        // Gestures on the collage stay off while this panel is shown; onHide turns them back on.
        collageView.setAdjustEnabled(false);
        collageView.setSwapEnabled(false);
        collageView.setMoveEnabled(false);
        collageView.invalidate();
        if (collageView.getCurrentLayout() != null) {
            // The layout's stored angle becomes the starting position of the slider, passed with
            // false as setProgress's second argument.
            strengthSeekBar.setProgress(collageView.getCurrentLayout().getAngle(), false);
        }
    }


}
