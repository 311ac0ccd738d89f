/*
 * Shows a full-screen, dimmed popup during a merge, with a percentage label, a wave view and five
 * looping bubble animations. The constructor inflates the layout, and initView binds the progress
 * views and starts every bubble animator right away, before the popup is shown. Each bubble
 * animation restarts itself when it ends for as long as mBubblesRunning stays true. dismiss clears
 * that flag and cancels the animators, and showAtLocation starts them again only after a dismiss.
 * The close button opens a confirm dialog; confirming notifies the listener and then tears the
 * whole window down through dismiss.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.ffmpegtrimlib.view.DynamicWave;

import app.resources.DialogStyles;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import app.util2.DensityUtils;
import util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MergePopWindow {
    /**
     * Built once in the constructor around the inflated layout; isShowing and dismiss both go
     * through it.
     */
    private final CustomPopWindow mMergePopWindow;
    private TextView mProgressText;
    private DynamicWave mDynamicWave;
    private final Context mContext;
    private OnOperationListener mOnOperationListener;
    private AlertDialog mCancelDialog;
    /**
     * Half the screen width and height, filled in initView; only the half width feeds the bubble
     * travel distances.
     */
    private final int[] waveLocation = new int[2];
    /**
     * Holds every bubble's AnimatorSet so dismiss can cancel them and showAtLocation can restart
     * them.
     */
    private final List<AnimatorSet> mBubbleAnimators = new ArrayList<>();
    /**
     * Starts true because initView has already started the animators, so the first showAtLocation
     * does not start them a second time.
     */
    private boolean mBubblesRunning = true;

    @SuppressLint("InflateParams")
    public MergePopWindow(Context context) {
        mContext = context;
        final View mMergeWindow = LayoutInflater.from(mContext).inflate(LayoutRes.mergeWindow, null);
        // Must run during construction, because setProgress relies on mProgressText and
        // mDynamicWave being bound here.
        initView(mMergeWindow);
        mMergeWindow.findViewById(ViewIds.mergeClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackDialog();
            }
        });
        mMergePopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(mMergeWindow)
                .enableBackgroundDark(true)
                .setFocusable(false)
                .setBgDarkAlpha(0.5f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setShowStatusBar(false)
                .create();
    }

    /**
     * Moves one bubble from its layout position by (positionX, positionY) over 800 ms. X moves
     * linearly and Y accelerates, while alpha fades 0 to 0.98 and back to 0. The same delay is
     * applied before the first run and before every restart.
     */
    private void handleAnimate(View bubbleView, int positionX, int positionY, final long delay) {
        final ObjectAnimator fifthStepXAnimator = ObjectAnimator.ofFloat(bubbleView, "translationX", 0f, positionX);
        fifthStepXAnimator.setDuration(800);
        fifthStepXAnimator.setInterpolator(new LinearInterpolator());
        final ObjectAnimator fifthStepYAnimator = ObjectAnimator.ofFloat(bubbleView, "translationY", 0f, positionY);
        fifthStepYAnimator.setDuration(800);
        fifthStepYAnimator.setInterpolator(new AccelerateInterpolator());
        final ObjectAnimator fifthAlphaAnimator = ObjectAnimator.ofFloat(bubbleView, "alpha", 0.0f, 0.98f, 0.0f);
        fifthAlphaAnimator.setDuration(800);
        fifthAlphaAnimator.setInterpolator(new LinearInterpolator());
        final AnimatorSet fifthStepAnimatorSet = new AnimatorSet();
        // The three animators run together as one set, so they start and end at the same moment.
        fifthStepAnimatorSet.play(fifthStepXAnimator).with(fifthStepYAnimator).with(fifthAlphaAnimator);
        fifthStepAnimatorSet.setStartDelay(delay);
        fifthStepAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Restart after each run so the bubble keeps looping
            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet.cancel also calls onAnimationEnd, so without this check the cancel
                // in dismiss would restart the loop.
                if (!mBubblesRunning) {
                    return;
                }
                // The delay is set again so that each loop waits before replaying; the center
                // bubble, for example, repeats every 2000 + 800 = 2800 ms.
                fifthStepAnimatorSet.setStartDelay(delay);
                fifthStepAnimatorSet.start();
            }
        });
        // Registered before the start so that dismiss can reach it.
        mBubbleAnimators.add(fifthStepAnimatorSet);
        fifthStepAnimatorSet.start();
    }

    private void initView(View mMergeWindow) {
        mDynamicWave = mMergeWindow.findViewById(ViewIds.dynamicWave);
        mProgressText = mMergeWindow.findViewById(ViewIds.progressText);
        final AppCompatImageView firstRightBubble = mMergeWindow.findViewById(ViewIds.firstRightBubble);
        final AppCompatImageView firstLeftBubble = mMergeWindow.findViewById(ViewIds.firstLeftBubble);
        final AppCompatImageView secondRightBubble = mMergeWindow.findViewById(ViewIds.secondRightBubble);
        final AppCompatImageView secondLeftBubble = mMergeWindow.findViewById(ViewIds.secondLeftBubble);
        final AppCompatImageView centerBubble = mMergeWindow.findViewById(ViewIds.centerBubble);
        // For a screen 1080 px wide this gives 540, so the first right bubble travels 540 minus
        // the pixel size of 78 dp to the right, and its left twin travels the same distance to the
        // left.
        waveLocation[0] = ScreenUtils.getScreenWidth(mContext) / 2;
        waveLocation[1] = ScreenUtils.getScreenHeight(mContext) / 2;
        handleAnimate(firstRightBubble, waveLocation[0] - DensityUtils.dp2px(mContext, 78), DensityUtils.dp2px(mContext, 172), 0);
        handleAnimate(firstLeftBubble, -waveLocation[0] + DensityUtils.dp2px(mContext, 78), DensityUtils.dp2px(mContext, 172), 0);
        // The second pair starts 1000 ms after the first and the center bubble 2000 ms after it,
        // which staggers the three groups.
        handleAnimate(secondRightBubble, waveLocation[0] - DensityUtils.dp2px(mContext, 94), DensityUtils.dp2px(mContext, 223), 1000);
        handleAnimate(secondLeftBubble, -waveLocation[0] + DensityUtils.dp2px(mContext, 94), DensityUtils.dp2px(mContext, 223), 1000);
        handleAnimate(centerBubble, 0, DensityUtils.dp2px(mContext, 274), 2000);
    }


    /**
     * The flag must be false before the cancel loop so that the listeners' onAnimationEnd does not
     * restart any set.
     */
    public void dismiss() {
        mMergePopWindow.dismiss();
        mBubblesRunning = false;
        for (AnimatorSet animatorSet : mBubbleAnimators) {
            animatorSet.cancel();
        }
        // Also closes a confirm dialog that is still open, so it does not outlive the popup.
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mMergePopWindow != null && mMergePopWindow.getPopupWindow().isShowing();
    }

    public void setOnCancelMergeListener(OnOperationListener onOperationListener) {
        this.mOnOperationListener = onOperationListener;
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(int progress) {
        // For example, a progress of 42 shows "42%", and the same value goes unchanged to the
        // wave.
        mProgressText.setText(progress + "%");
        mDynamicWave.updateProgress(progress);
    }


    public void showAtLocation(View view) {
        // Anchored at the bottom, with the y offset moved by minus the status bar height.
        mMergePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, -ScreenUtils.getStatusBarHeight(mContext));
        // Restarts the bubbles only if a dismiss has stopped them.
        if (!mBubblesRunning) {
            mBubblesRunning = true;
            for (AnimatorSet animatorSet : mBubbleAnimators) {
                animatorSet.start();
            }
        }
    }

    /**
     * Builds a new dialog on each call and overwrites mCancelDialog, so dismiss only sees the most
     * recent dialog.
     */
    public void showBackDialog() {
        @SuppressLint("InflateParams") final View view = LayoutInflater.from(mContext).inflate(LayoutRes.cancelDialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, DialogStyles.dialogTheme);
        final TextView tvOk = view.findViewById(ViewIds.confirm);
        final TextView tvCancel = view.findViewById(ViewIds.cancel);
        final TextView tvTip = view.findViewById(ViewIds.message);
        tvTip.setText(mContext.getResources().getString(StringRes.cancelMergeMessage));
        builder.setView(view);
        mCancelDialog = builder.create();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, confirming only closes the windows.
                if (mOnOperationListener != null) {
                    mOnOperationListener.onCancelOperation();
                }
                // The dialog is closed first, so the isShowing check inside dismiss finds nothing
                // left to close.
                mCancelDialog.dismiss();
                dismiss();

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelDialog.dismiss();
            }
        });
        mCancelDialog.show();
    }


    /**
     * Called only when the user confirms the cancel in the back dialog.
     */
    public interface OnOperationListener {
        void onCancelOperation();
    }
}
