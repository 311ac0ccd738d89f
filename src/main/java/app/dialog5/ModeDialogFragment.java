/*
 * Shows a confirm/cancel dialog whose title, message, button text and optional check box are
 * filled in by a MenuAction controller picked from an integer mode. newInstance puts the mode in
 * the arguments and the ActionParams in BundleUtil under "BaseDialogBinding_DATA". onCreateView
 * finds the views, reads both values back, builds the controller and lets it configure the dialog
 * through the DialogView methods. Each view teardown reports onCancel to the controller, and
 * onSaveInstanceState stores the data again for a recreated fragment.
 */
package app.dialog5;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.playback.action.ActionParams;
import app.playback.action.MenuAction;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;

import com.prisario.music.activity.base.BaseDialogFragment;

import dialog.DialogView;

import theme.Theme;

import util.BundleUtil;
import util.ColorUtils;
import util.DrawableUtils;
import util.ViewUtils;

public class ModeDialogFragment extends BaseDialogFragment implements View.OnClickListener, DialogView {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private AppCompatImageView checkIcon;
    private View rootView;
    private View selectBox;
    private MenuAction controller;
    private ActionParams dialogData;

    /**
     * The mode survives recreation in the arguments. With null data nothing is stored, and
     * onCreateView takes whatever BundleUtil then holds for the key.
     */
    public static ModeDialogFragment newInstance(int mode, ActionParams data) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        // The data object is kept in a static holder instead of the arguments bundle
        if (data != null) {
            BundleUtil.put("BaseDialogBinding_DATA", data);
        }
        ModeDialogFragment fragment = new ModeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public AppCompatImageView getCheckIcon() {
        return checkIcon;
    }

    /**
     * Reads the view found in onCreateView, so calling this (or hasCheckBox) before the view
     * exists throws NullPointerException.
     */
    public boolean isSelectBoxVisible() {
        return selectBox.getVisibility() == View.VISIBLE;
    }

    public void setTitleRes(int strId) {
        setTitleText(activity.getString(strId));
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setConfirmRes(int strId) {
        setConfirmText(activity.getString(strId));
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setSelectBoxVisible(boolean visible) {
        selectBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Activity getContext() {
        return getActivity();
    }

    @Override
    public void setTitle(String text) {
        setTitleText(text);
    }

    @Override
    public void setMessage(String text) {
        setMessageText(text);
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    /**
     * The check box counts as present only while the select box is VISIBLE; setSelectBoxVisible
     * switches only between VISIBLE and GONE.
     */
    @Override
    public boolean hasCheckBox() {
        return isSelectBoxVisible();
    }

    /**
     * Returns the icon, not the clickable box, because the icon holds the selected state that
     * onClick toggles.
     */
    @Override
    public View getCheckBox() {
        return checkIcon;
    }

    public void setMessageRes(int strId) {
        setMessageText(activity.getString(strId));
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    /**
     * Colors views by tag, using the theme colors in light style and the fixed constants in dark
     * style. Returning true marks the tag as handled; other tags fall through to the base class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(!isDarkStyle() ? theme.getTitleColor() : -1);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(!isDarkStyle() ? theme.getTitleColor() : -1));
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, theme.getPressedColor()));
                }
            }
            return true;
        }
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(!isDarkStyle() ? theme.getSecondaryTextColor() : -1275068417);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(!isDarkStyle() ? theme.getSecondaryTextColor() : -1275068417));
            }
            return true;
        }
        if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The tint is a color list built from the base color and the theme accent, so the
                // icon can follow the selected state set in onClick.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createSelectedColorList(!isDarkStyle() ? theme.getSecondaryTextColor() : -1275068417, theme.getAccentColor()));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm does not dismiss here; the controller receives the dialog instead. Cancel
        // dismisses, which leads to onCancel in onDestroyView.
        if (id == ResourceIdsG.dialog_confirm) {
            controller.onConfirm(this);
        } else if (id == ResourceIdsG.dialog_cancel) {
            dismiss();
        } else if (id == ResourceIdsG.dialog_select_box) {
            checkIcon.setSelected(!checkIcon.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.dialog_base, null);
        messageView = rootView.findViewById(ResourceIdsG.dialog_message);
        titleView = rootView.findViewById(ResourceIdsG.dialog_title);
        selectBox = rootView.findViewById(ResourceIdsG.dialog_select_box);
        checkIcon = rootView.findViewById(ResourceIdsG.dialog_select_icon);
        // Hidden by default; a controller can show it through setSelectBoxVisible.
        selectBox.setVisibility(View.GONE);
        selectBox.setOnClickListener(this);
        confirmButton = rootView.findViewById(ResourceIdsG.dialog_confirm);
        confirmButton.setOnClickListener(this);
        rootView.findViewById(ResourceIdsG.dialog_cancel).setOnClickListener(this);
        // The views must be looked up before this block, because bindDialog may write to them
        // through the setters.
        Bundle arguments = getArguments();
        if (arguments != null) {
            dialogData = (ActionParams) BundleUtil.get("BaseDialogBinding_DATA", true);
            controller = MenuAction.create(arguments.getInt("mode"), dialogData);
        }
        // With no arguments or no controller for the mode, the dialog dismisses itself at once but
        // still returns its view.
        if (controller != null) {
            controller.bindDialog(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, including after confirm or a configuration change, not only
        // on cancel.
        if (controller != null) {
            controller.onCancel(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The data is not in the saved bundle, so it is put back under the same key for the
        // recreated fragment's onCreateView to read.
        if (dialogData != null) {
            BundleUtil.put("BaseDialogBinding_DATA", dialogData);
        }
    }
}
