/*
 * Chooses between a Material bottom sheet and the parent's plain dialog from isBottomSheet, which
 * also decides fillsWidth and getGravity. onCreateDialog builds the dialog and onCreateView hands
 * view creation to onCreateContentView. setupWindow sets the dim amount and, for a sheet, a
 * transparent window background. onStart then styles the sheet container and passes its behaviour
 * to onSetupBehavior. A subclass gets the parent's dialog instead by returning false from
 * isBottomSheet.
 */
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Dialog fragment shown, as a bottom sheet, in a Material BottomSheetDialog spanning the width at
 * the bottom of the screen. Subclasses build their view in onCreateContentView and set up the
 * sheet's behaviour in onSetupBehavior; contentView holds what the theme is applied to.
 */
public abstract class BaseBottomSheetDialog<T extends BActivity> extends BDialogFragment<T> {
    protected View contentView;
    protected T hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Copies the inherited activity field into hostActivity once the fragment is attached.
        hostActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (!isBottomSheet()) {
            return super.onCreateDialog(savedInstanceState);
        }
        // Uses the fragment's theme; touches outside cancel the sheet only when allowsCancel
        // returns true.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), getTheme());
        dialog.setCanceledOnTouchOutside(allowsCancel());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default of no view; subclasses override this rather than onCreateView.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Skipped for the plain dialog used when isBottomSheet is false, and also when the
        // Material sheet container is not found.
        if (dialog instanceof BottomSheetDialog) {
            FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackground(getWindowBackground());
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Orientation is read from the current configuration on every start, so a start
                // after rotation passes the new value.
                onSetupBehavior(BottomSheetBehavior.from(sheet), landscape, fillsWidth());
            }
        }
    }

    /**
     * landscape: the screen is in landscape; fullWidth: the sheet spans the whole width.
     */
    protected void onSetupBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean landscape, boolean fullWidth) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    public boolean isBottomSheet() {
        return true;
    }

    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    public boolean fillsWidth() {
        return isBottomSheet() || super.fillsWidth();
    }

    @Override
    protected int getGravity() {
        return isBottomSheet() ? Gravity.BOTTOM : super.getGravity();
    }

    @Override
    protected void setupWindow(Dialog dialog, Window window) {
        super.setupWindow(dialog, window);
        window.setDimAmount(getDimAmount());
        if (isBottomSheet()) {
            // Clears the window background so that only the sheet's own background, set in
            // onStart, is drawn.
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }
}
