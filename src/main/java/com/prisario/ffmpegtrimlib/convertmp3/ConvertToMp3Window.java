/*
 * Shows the same conversion-progress layout as the view variant, but inside a full-screen popup
 * window with a dimmed background. The note animations are built and started as soon as the
 * constructor runs, even before the popup is first shown. dismiss and showAtLocation share a
 * stopped flag that ends each set's self-restarting loop and lets showAtLocation start it again.
 * The back button opens a dialog in which one choice cancels the conversion through the listener
 * and dismisses the popup.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.ffmpegtrimlib.view.DynamicWave;
import com.prisario.ffmpegtrimlib.view.dialog.CustomPopWindow;

import resources.R;

import util.ScreenUtils;
import app.util2.DensityUtils;

public class ConvertToMp3Window {

    private final Context mContext;
    private final CustomPopWindow mMergePopWindow;
    private DynamicWave mDynamicWave;
    private TextView mProgressText;
    private AlertDialog mCancelDialog;

    private final int[] waveLocation = new int[2];

    private final List<AnimatorSet> mAnimatorSets = new ArrayList<>();
    /**
     * Read by every set's end listener. While true, a set that finishes is not restarted.
     */
    private boolean mAnimationsStopped;

    private OnOperationListener mOnOperationListener;

    @SuppressLint("InflateParams")
    public ConvertToMp3Window(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_convert_mp3_export, null);
        initView(view);
        AppCompatImageView back = view.findViewById(R.id.mtrl_picker_cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });
        // Full-size and non-focusable, with the content behind it dimmed to half alpha. The status
        // bar is not kept visible above it.
        mMergePopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(view)
                .enableBackgroundDark(true)
                .setFocusable(false)
                .setBgDarkAlpha(0.5f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setShowStatusBar(false)
                .create();
    }

    public void dismiss() {
        // Must be set before cancelling: AnimatorSet.cancel also fires onAnimationEnd, and with
        // the flag still false the listener would start each set again at once.
        mAnimationsStopped = true;
        for (AnimatorSet set : mAnimatorSets) {
            set.cancel();
        }
        mMergePopWindow.dismiss();
        // Also closes a confirmation dialog that is still open, so it does not outlive the popup.
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
    }

    public boolean isShowing() {
        // Reflects the wrapped PopupWindow, not whether animations are running.
        return mMergePopWindow != null && mMergePopWindow.getPopupWindow().isShowing();
    }

    public void setOnCancelMergeListener(OnOperationListener listener) {
        this.mOnOperationListener = listener;
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(int progress) {
        // No null checks are needed here: both views are found in initView during the constructor.
        mProgressText.setText(progress + "%");
        mDynamicWave.updateProgress(progress);
    }

    public void showAtLocation(View parent) {
        // Restarts the sets only after a dismiss. On the first show they are already running from
        // the constructor, and starting them again would restart them mid-cycle.
        if (mAnimationsStopped) {
            mAnimationsStopped = false;
            for (AnimatorSet set : mAnimatorSets) {
                set.start();
            }
        }
        // Anchored to the bottom and raised by the navigation bar height, so the popup's bottom
        // edge sits above the navigation bar.
        mMergePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, ScreenUtils.getNavigationBarHeight(mContext));
    }

    /**
     * Unlike the view variant, each set plays once and restarts itself from its end listener,
     * waiting the delay again on every cycle. The loop stops on dismiss and restarts when shown again.
     */
    private void handleAnimate(View v, int x, int y, long delay) {
        ObjectAnimator transAnimX = ObjectAnimator.ofFloat(v, "translationX", 0, x);
        transAnimX.setDuration(800);
        transAnimX.setInterpolator(new LinearInterpolator());

        ObjectAnimator transAnimY = ObjectAnimator.ofFloat(v, "translationY", 0, y);
        transAnimY.setDuration(800);
        transAnimY.setInterpolator(new AccelerateInterpolator());


        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 0, 0.98f, 0);
        alphaAnim.setDuration(800);
        alphaAnim.setInterpolator(new LinearInterpolator());


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(transAnimX).with(transAnimY).with(alphaAnim);
        animatorSet.setStartDelay(delay);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationsStopped) {
                    return;
                }
                // The delay is applied again on every loop, so each note's period is its delay
                // plus 800 ms: 800 ms for the first pair, 1800 ms for the second pair and 2800 ms
                // for the centre note.
                animatorSet.setStartDelay(delay);
                animatorSet.start();
            }
        });
        mAnimatorSets.add(animatorSet);
        // Starts immediately, which is why the notes are already moving when the popup is first
        // shown.
        animatorSet.start();
    }


    private void initView(View view){
        mDynamicWave = view.findViewById(R.id.dialog_drop_wave);
        mProgressText = view.findViewById(R.id.dialog_content);
        AppCompatImageView one_left = view.findViewById(R.id.dialog_music_one_left);
        AppCompatImageView one_right = view.findViewById(R.id.dialog_music_one_right);
        AppCompatImageView two_left = view.findViewById(R.id.dialog_music_two_left);
        AppCompatImageView two_right = view.findViewById(R.id.dialog_music_two_right);
        AppCompatImageView three_center = view.findViewById(R.id.dialog_music_three_center);
        // Example: a 1080 px wide screen gives 540, and at density 3 one_left then moves 540 - 234
        // = 306 px right. Here the signs are the same on LTR and RTL layouts.
        waveLocation[0] = ScreenUtils.getScreenWidth(mContext) /2;
        waveLocation[1] = ScreenUtils.getScreenHeight(mContext) / 2;
        handleAnimate(one_left, waveLocation[0] - DensityUtils.dp2px(mContext, 78f), DensityUtils.dp2px(mContext, 172f), 0L);
        handleAnimate(one_right, -waveLocation[0] + DensityUtils.dp2px(mContext, 78f), DensityUtils.dp2px(mContext, 172f), 0L);
        handleAnimate(two_left, waveLocation[0] - DensityUtils.dp2px(mContext, 94f), DensityUtils.dp2px(mContext, 223f), 1000L);
        handleAnimate(two_right, -waveLocation[0] + DensityUtils.dp2px(mContext, 94f), DensityUtils.dp2px(mContext, 223f), 1000L);
        handleAnimate(three_center, 0, DensityUtils.dp2px(mContext, 274f), 2000L);
        ((TextView) view.findViewById(R.id.trans_main_bottom_text)).setTextColor(0xffffffff);
        ViewGroup rootView = view.findViewById(R.id.output_data);
        View fileNameView = rootView.getChildAt(rootView.getChildCount() - 2);
        if(fileNameView instanceof  TextView){
            ((TextView)fileNameView).setTextColor(0xffffffff);
        }
    }

    public void showBackDialog(){
        // A new dialog is inflated on every call and replaces the reference that dismiss checks.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_exit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        TextView cancel = contentView.findViewById(R.id.cancel_text);
        TextView confirm = contentView.findViewById(R.id.confirm_text);
        TextView title = contentView.findViewById(R.id.title_tip);
        title.setText(mContext.getResources().getString(R.string.cancel_convert_message));
        builder.setView(contentView);
        mCancelDialog = builder.create();
        // The view with the cancel_text id is the one that aborts the conversion: it notifies the
        // listener, closes the dialog and then dismisses the popup, which stops the animations.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperationListener != null) {
                    mOnOperationListener.onCancelOperation();
                }
                mCancelDialog.dismiss();
                dismiss();
            }
        });
        // The confirm_text view only closes the dialog, and the conversion continues.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelDialog.dismiss();
            }
        });
        mCancelDialog.show();
    }

    public interface OnOperationListener {

        void onCancelOperation();
    }

}
