/*
 * Runs a full-screen layout view for audio conversion progress: a wave and a percentage text, note
 * icons that drift outward and fade, and a back button that asks before cancelling. The export
 * layout is inflated and attached in onFinishInflate, which is when the child views are found and
 * the half-screen centre point is computed. Making the view VISIBLE builds the note animations and
 * starts them, and any other visibility cancels them. Attaching to a window restarts animations
 * that were already built, and detaching cancels them. Confirming the back dialog notifies the
 * listener and hides the view.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.ffmpegtrimlib.view.DynamicWave;

import resources.R;

import java.util.HashMap;

import app.music.util.DialogFactory;

import util.ScreenUtils;
import app.util2.DensityUtils;
import app.util.StatusBarUtils;
import util.ViewUtils;

import app.dialog3.DialogHelper;

public class ConvertToMp3ProgressView extends FrameLayout {

  /**
   * Null until onFinishInflate has run, which is why setProgress checks it before use.
   */
  private DynamicWave mDynamicWave;
  private TextView mProgressText;
  private AlertDialog mCancelDialog;

  private AppCompatImageView one_left, one_right, two_left, two_right, three_center;

  /**
   * Half the screen width and height in pixels. Only the width half feeds the horizontal note
   * offsets.
   */
  private final int[] waveLocation = new int[2];

  private OnOperationListener mOnOperationListener;
  /**
   * One animation set per note view. The key set drives both startAnim and cancelAnim.
   */
  private HashMap<View, AnimatorSet> mAnimMap = new HashMap<>();
  private HashMap<View, Long> mDelayMap = new HashMap<>();

  public ConvertToMp3ProgressView(@NonNull Context context) {
    this(context, null);
  }

  public ConvertToMp3ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ConvertToMp3ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Cancels every stored set but keeps it in the map, so a later startAnim or onAttachedToWindow
   * can run the same sets again.
   */
  private void cancelAnim(){
    for(View view : mAnimMap.keySet()){
      mAnimMap.get(view).cancel();
    }
  }

  /**
   * Each child animator repeats forever. Android applies a start delay only before the first
   * iteration, so the 0/1000/2000 ms stagger sets only the first appearance, and each note then
   * cycles every 800 ms.
   */
  private void handleAnimate(View v, int x, int y, long delay) {
    ObjectAnimator transAnimX = ObjectAnimator.ofFloat(v, "translationX", 0, x);
    transAnimX.setDuration(800);
    transAnimX.setStartDelay(delay);
    transAnimX.setRepeatCount(ObjectAnimator.INFINITE);
    transAnimX.setInterpolator(new LinearInterpolator());

    ObjectAnimator transAnimY = ObjectAnimator.ofFloat(v, "translationY", 0, y);
    transAnimY.setDuration(800);
    transAnimY.setStartDelay(delay);
    transAnimY.setRepeatCount(ObjectAnimator.INFINITE);
    transAnimY.setInterpolator(new AccelerateInterpolator());

    // Fades in to almost fully opaque at mid-cycle and back to invisible, so each jump back to the
    // start position happens while the note is hidden.
    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 0, 0.98f, 0);
    alphaAnim.setDuration(800);
    alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
    alphaAnim.setStartDelay(delay);
    alphaAnim.setInterpolator(new LinearInterpolator());


    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(transAnimX).with(transAnimY).with(alphaAnim);
    // Only the first set built for a view is stored. Later calls from prepareAnim build a set that
    // is thrown away, so the offsets computed on the first VISIBLE stay in use.
    if(!mAnimMap.containsKey(v)){
       mAnimMap.put(v, animatorSet);
       mDelayMap.put(v, delay);
    }
  }


  private void initView(View view){
    // locate
    mDynamicWave = view.findViewById(R.id.dialog_drop_wave);
    mProgressText = view.findViewById(R.id.dialog_content);
    one_left = view.findViewById(R.id.dialog_music_one_left);
    one_right = view.findViewById(R.id.dialog_music_one_right);
    two_left = view.findViewById(R.id.dialog_music_two_left);
    two_right = view.findViewById(R.id.dialog_music_two_right);
    three_center = view.findViewById(R.id.dialog_music_three_center);
    // Example: on a 1080 px wide screen this stores 540, the horizontal distance from the screen
    // centre to either edge.
    waveLocation[0] = ScreenUtils.getScreenWidth(getContext()) /2;
    waveLocation[1] = ScreenUtils.getScreenHeight(getContext()) / 2;
    ((TextView) view.findViewById(R.id.trans_main_bottom_text)).setTextColor(0xffffffff);
    ViewGroup rootView = view.findViewById(R.id.output_data);
    // The file-name text is taken to be the second-to-last child of the output row. If the row has
    // fewer than two children, getChildAt returns null and the instanceof check skips the
    // recolour.
    View fileNameView = rootView.getChildAt(rootView.getChildCount() - 2);
    if(fileNameView instanceof  TextView){
      ((TextView)fileNameView).setTextColor(0xffffffff);
    }
  }

  /**
   * RTL mirrors the horizontal direction of every note. Example in LTR at density 3 on a 1080 px
   * screen: one_left moves 540 - 234 = 306 px right and 172 dp (516 px) down, one_right moves 306
   * px left, and the RTL branch swaps those signs.
   */
  private void prepareAnim(){

    if(ViewUtils.isRtl(this)){
      handleAnimate(one_left, -waveLocation[0] + DensityUtils.dp2px(getContext(), 78f), DensityUtils.dp2px(getContext(), 172f), 0L);
      handleAnimate(one_right, waveLocation[0] - DensityUtils.dp2px(getContext(), 78f), DensityUtils.dp2px(getContext(), 172f), 0L);
      handleAnimate(two_left, -waveLocation[0] + DensityUtils.dp2px(getContext(), 94f), DensityUtils.dp2px(getContext(), 223f), 1000L);
      handleAnimate(two_right, waveLocation[0] - DensityUtils.dp2px(getContext(), 94f), DensityUtils.dp2px(getContext(), 223f), 1000L);
      // The centre note only moves vertically and starts last, after a 2000 ms delay.
      handleAnimate(three_center, 0, DensityUtils.dp2px(getContext(), 274f), 2000L);
    }else {
      handleAnimate(one_left, waveLocation[0] - DensityUtils.dp2px(getContext(), 78f), DensityUtils.dp2px(getContext(), 172f), 0L);
      handleAnimate(one_right, -waveLocation[0] + DensityUtils.dp2px(getContext(), 78f), DensityUtils.dp2px(getContext(), 172f), 0L);
      handleAnimate(two_left, waveLocation[0] - DensityUtils.dp2px(getContext(), 94f), DensityUtils.dp2px(getContext(), 223f), 1000L);
      handleAnimate(two_right, -waveLocation[0] + DensityUtils.dp2px(getContext(), 94f), DensityUtils.dp2px(getContext(), 223f), 1000L);
      handleAnimate(three_center, 0, DensityUtils.dp2px(getContext(), 274f), 2000L);
    }


  }


  private void startAnim(){
    for(View view : mAnimMap.keySet()){
      AnimatorSet animation = mAnimMap.get(view);
      // The set itself adds no delay on start; the stagger comes from its child animators.
      animation.setStartDelay(0L);
      animation.start();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Inflated without a parent and added as this frame's child below, so the layout's own views
    // sit inside this custom view.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_convert_mp3_export, null);
    initView(view);
    view.findViewById(R.id.mtrl_picker_cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showBackDialog();
      }
    });
    addView(view);
    // Pads the toolbar for the status bar only after the content has been added to this view.
    StatusBarUtils.fitStatusBar(view.findViewById(R.id.crop_widget_toolbar));
  }

  public void setOnCancelMergeListener(OnOperationListener listener) {
      this.mOnOperationListener = listener;
  }

  /**
   * Safe to call before inflation finishes: missing views are skipped, and that progress value is
   * then not shown at all.
   */
  @SuppressLint("SetTextI18n")
  public void setProgress(int progress) {

      if (mProgressText != null) {
          mProgressText.setText(progress + "%");
      }
      // The wave draws the same integer as the text, which is shown as a percentage such as "42%".
      if (mDynamicWave != null) {
          mDynamicWave.updateProgress(progress);
      }
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Every VISIBLE call runs prepareAnim again before starting. The map guard keeps the sets from
    // the first call, so calling setVisibility(VISIBLE) twice restarts the same sets.
    if(visibility == View.VISIBLE){
      prepareAnim();
      startAnim();
    }else {
      cancelAnim();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An empty map means the view has never been made VISIBLE through setVisibility, so there is
    // nothing to restart.
    if(getVisibility() == View.VISIBLE && !mAnimMap.isEmpty()){
      startAnim();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancels before the superclass detaches, so no infinite animators keep running against a view
    // that has left the window.
    cancelAnim();
    super.onDetachedFromWindow();
  }

  /**
   * Built through the shared dialog helper. Nothing is shown unless the context is an Activity,
   * for example when the view was inflated with an application context.
   */
  public void showBackDialog(){
    DialogHelper.DialogBuilder dialogBuilder = DialogFactory.createBuilder(getContext());
    dialogBuilder.title = getResources().getString(R.string.dialog_tip_title);
    dialogBuilder.message = getResources().getString(R.string.cancel_convert_message);
    dialogBuilder.positiveText = getResources().getString(R.string.dialog_confirm);
    dialogBuilder.negativeText = getResources().getString(R.string.dialog_cancel);
    dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (mOnOperationListener != null) {
          mOnOperationListener.onCancelOperation();
        }
        dialog.dismiss();
        // Hiding through the overridden setVisibility also cancels the note animations.
        setVisibility(View.GONE);
      }
    };
    dialogBuilder.negativeListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };
    if(getContext() instanceof  Activity){
      DialogHelper.showDialog((Activity) getContext(), dialogBuilder);
    }
  }

  public interface OnOperationListener {
      void onCancelOperation();
  }

}
