/*
 * Builds a dialog's content view in code from a MessageParams. It is a vertical LinearLayout with
 * top and bottom padding that holds, in order, an optional title, message, custom view and button
 * row; each is added only when its text or view is non-null. The button row has a fixed height and
 * holds an optional left button, then a weighted empty view that fills the gap, then the second,
 * neutral and positive buttons at the end. A button click goes to that button's listener when one
 * is set and otherwise dismisses the dialog. MessageParams.create fills in default sizes, colors,
 * pressed backgrounds and window settings.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.ColorUtils;
import app.util2.DensityUtils;
import util.RegionUtil;
import util.ViewUtils;

import app.dialog3.CommonBaseDialog;

public class MessageDialog extends CommonBaseDialog {


	@Override
	protected View createContent(Context context, CommonBaseDialog.DialogConfig config) {

		// The cast requires the config given to the constructor to be a MessageParams; any other
		// DialogConfig throws ClassCastException here.
		MessageDialog.MessageParams params = (MessageDialog.MessageParams) config;

		LinearLayout monitor = new LinearLayout(context);
		monitor.setOrientation(LinearLayout.VERTICAL);

		monitor.setPadding(0, params.topSpace,
				0, params.bottomSpace);

		if(params.titleText != null){
			addTitle(context, params, monitor);
		}

		if(params.messageText != null){
			addMessage(context, params, monitor);
		}

		if(params.customView != null){

			// A view can have only one parent, so a custom view still attached elsewhere is
			// detached first; otherwise addView would throw IllegalStateException.
			if(params.customView.getParent() != null)
				((ViewGroup)params.customView.getParent()).removeView(params.customView);
			addCustomView(context, params, monitor);
		}

		// The row is built if any of the four button texts is set; inside addButtons each button
		// still checks its own text.
		if(params.leftButtonText != null
				|| params.positiveButtonText != null
				|| params.secondButtonText != null
				|| params.neutralButtonText != null){

			addButtons(context, params, monitor);

		}

		return monitor;
	}

	public MessageDialog(Context context, MessageParams params) {
		super(context, params);
	}

	/**
	 * The title wraps its content, is start-aligned and limited to two lines, with 24dp side
	 * margins and 20dp below it.
	 */
	public void addTitle(Context context, MessageParams mParams, LinearLayout monitor){

		TextView title = new TextView(context);
		title.setTextColor(mParams.titleColor);
		// Sizes are given in pixels because create already converted sp to px; passing them as sp
		// would scale them twice.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.titleSize);
		title.setText(mParams.titleText);
		title.setMaxLines(2);

		if (mParams.titleTypeface != null) {
			title.setTypeface(mParams.titleTypeface);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.topMargin = 0;
		params.leftMargin = params.rightMargin = DensityUtils.dpToPx(context, 24);
		params.bottomMargin = DensityUtils.dpToPx(context, 20);
		params.gravity = Gravity.START;
		monitor.addView(title, params);
	}
	private void addMessage(Context context, MessageParams mParams, LinearLayout monitor) {

		TextView message = new TextView(context);
		message.setTextColor(mParams.messageColor);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.messageSize);
		message.setText(mParams.messageText);

		// No extra spacing and a 1.2 multiplier give a fixed line-height ratio that does not
		// depend on the text size.
		message.setLineSpacing(0, 1.2f);

		// MATCH_PARENT width lets a long message wrap across the full dialog width, inside 24dp
		// margins on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		int margin = DensityUtils.dpToPx(context, 24);
		params.topMargin = 0;
		params.leftMargin = params.rightMargin = margin;
		params.bottomMargin = margin;

		monitor.addView(message, params);
	}

	private void addCustomView(Context context, MessageParams mParams, LinearLayout monitor) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		params.topMargin = 0;
		params.leftMargin = params.rightMargin = DensityUtils.dpToPx(context, 24);
		// The custom view gets 18dp below it, slightly less than the message's 24dp.
		params.bottomMargin = DensityUtils.dpToPx(context, 18);
		monitor.addView(mParams.customView, params);
	}

	  private void addButtons(Context context, MessageParams mParams, LinearLayout monitor) {


		// All row metrics are converted from dp using getContext(), the dialog's own context,
		// rather than the context argument.
		int buttonHeight = DensityUtils.dpToPx(getContext(), 36);
		int padding = DensityUtils.dpToPx(getContext(), 8);
		int pad = DensityUtils.dpToPx(getContext(), 16);
		int btnMarginEnd = DensityUtils.dpToPx(getContext(), 8);
		int btnMarginBottom = DensityUtils.dpToPx(getContext(), 12);

		LinearLayout buttonMonitor = new LinearLayout(context);
		buttonMonitor.setOrientation(LinearLayout.HORIZONTAL);

		if (RegionUtil.isRtl(context)){
			buttonMonitor.setPadding(pad, 0, pad, 0);
		}else {
			buttonMonitor.setPadding(pad, 0, pad, 0);
		}
		LinearLayout.LayoutParams btnLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				buttonHeight);

		// The 8dp end-margin value is reused here as the row's top margin, and the row gets 12dp
		// below it.
		btnLParams.topMargin = btnMarginEnd;
		btnLParams.bottomMargin = btnMarginBottom;

		// Children are laid out in the order they are added: left button, spacer, second, neutral,
		// then positive.
		monitor.addView(buttonMonitor, btnLParams);

		//left
		if (mParams.leftButtonText != null) {

			TextView negative= new TextView(context);
			negative.setTextColor(mParams.leftButtonTextColor);
			negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.buttonTextSize);
			negative.setText(mParams.leftButtonText);
			// This call replaces the text set just above; allCaps is true by default, so the label
			// shows upper-cased.
			negative.setText(mParams.allCaps
				? mParams.leftButtonText.toUpperCase()
				: mParams.leftButtonText);
			negative.setSingleLine();
			negative.setGravity(Gravity.CENTER);
			negative.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			if (mParams.buttonTypeface != null) {
				negative.setTypeface(mParams.buttonTypeface);
			}
			negative.setPadding(padding, 0, padding, 0);
			ViewUtils.setBackgroundCompat(negative, mParams.leftButtonBackground);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mParams.leftButtonListener != null){
						mParams.leftButtonListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}else {
					MessageDialog.this.dismiss();
					}
				}
			});

			// WRAP_CONTENT width sizes the button to its label, and MATCH_PARENT height fills the
			// 36dp row.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			buttonMonitor.addView(negative, param);
		}



		//empty
		TextView empty1 = new TextView(context);
		// With zero width and weight 1, the spacer takes all leftover width and pushes the later
		// buttons to the end; it is added even when there is no left button.
		LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		leftParam.weight = 1;
		buttonMonitor.addView(empty1, leftParam);


		//second btn
		if (mParams.secondButtonText != null) {

			TextView second = new TextView(context);
			second.setTextColor(mParams.secondButtonTextColor);
			second.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.buttonTextSize);
			second.setText(mParams.secondButtonText);
			second.setText(mParams.allCaps
					? mParams.secondButtonText.toUpperCase()
					: mParams.secondButtonText);

			second.setSingleLine();
			second.setGravity(Gravity.CENTER);
			second.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			if (mParams.buttonTypeface != null) {
				second.setTypeface(mParams.buttonTypeface);
			}
			second.setPadding(padding, 0, padding, 0);
			ViewUtils.setBackgroundCompat(second, mParams.secondButtonBackground);
			second.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mParams.secondButtonListener != null) {
						mParams.secondButtonListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}else{
						MessageDialog.this.dismiss();
					}
				}
			});

			LinearLayout.LayoutParams secondParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The end margin separates this button from the next one; the positive button has
			// none, so it sits against the row's 16dp padding.
			secondParam.setMarginEnd(btnMarginEnd);

			buttonMonitor.addView(second, secondParam);
		}






		//third btn
		if (mParams.neutralButtonText != null) {

			TextView neutralTxt = new TextView(context);
			neutralTxt.setTextColor(mParams.neutralButtonTextColor);
			neutralTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.buttonTextSize);
			// Only one setText call here, so the upper-casing choice is applied directly.
			neutralTxt.setText(mParams.allCaps
					? mParams.neutralButtonText.toUpperCase()
					: mParams.neutralButtonText);
			neutralTxt.setSingleLine();
			if (mParams.buttonTypeface != null) {
				neutralTxt.setTypeface(mParams.buttonTypeface);
			}
			neutralTxt.setPadding(padding, 0, padding, 0);
			neutralTxt.setGravity(Gravity.CENTER);
			neutralTxt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			ViewUtils.setBackgroundCompat(neutralTxt, mParams.neutralButtonBackground);
			neutralTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mParams.neutralButtonListener != null) {
						mParams.neutralButtonListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEUTRAL);
					}else{
						MessageDialog.this.dismiss();
					}
				}
			});

			LinearLayout.LayoutParams neutralParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			neutralParams.setMarginEnd(btnMarginEnd);
			buttonMonitor.addView(neutralTxt, neutralParams);

		}


		//right btn
		if(mParams.positiveButtonText != null){

			TextView positive = new TextView(context);
			positive.setTextColor(mParams.positiveButtonTextColor);
			positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.buttonTextSize);
			positive.setText(mParams.positiveButtonText);
			positive.setSingleLine();

			if (mParams.buttonTypeface != null) {
				positive.setTypeface(mParams.buttonTypeface);
			}
			positive.setText(mParams.allCaps
				? mParams.positiveButtonText.toUpperCase()
				: mParams.positiveButtonText);
			positive.setPadding(padding, 0, padding, 0);
			positive.setGravity(Gravity.CENTER);
			positive.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			ViewUtils.setBackgroundCompat(positive, mParams.positiveButtonBackground);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// When a listener is set, the dialog is not dismissed automatically, so the
					// listener must call dismiss itself if the dialog should close.
					if(mParams.positiveButtonListener != null){
						mParams.positiveButtonListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
					}else {
						MessageDialog.this.dismiss();
					}
				}
			});

			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			buttonMonitor.addView(positive, rightParams);
		}
	}

	/**
	 * Public mutable fields that createContent reads; leaving a text or customView null removes
	 * that part of the layout.
	 */
	public static class MessageParams extends CommonBaseDialog.DialogConfig{

		public String titleText;
		public String messageText;
		public String positiveButtonText;
		public DialogInterface.OnClickListener positiveButtonListener;

		public int titleColor;
		public int titleSize;
		public Typeface titleTypeface;
		public Drawable positiveButtonBackground;
		public Typeface buttonTypeface;
		public int positiveButtonTextColor;
		public float buttonTextSize;
		public int messageColor;
		public float messageSize;

		public String secondButtonText;
		public String neutralButtonText;
		public DialogInterface.OnClickListener secondButtonListener;
		public DialogInterface.OnClickListener neutralButtonListener;
		public Drawable neutralButtonBackground;
		public Drawable secondButtonBackground;

		public int neutralButtonTextColor;
		public int secondButtonTextColor;
		public String leftButtonText;
		public int leftButtonTextColor;
		public DialogInterface.OnClickListener leftButtonListener;
		public Drawable leftButtonBackground;
		public View customView;
		public boolean allCaps;
		public Drawable icon;
		public int listItemColor;

		/**
		 * All sizes are stored in pixels, and each button background is built by its own
		 * createPressedDrawable call with the same two colors.
		 */
		public static MessageParams create(Context context) {

			MessageParams params = new MessageParams();

			params.topSpace = DensityUtils.dpToPx(context, 24);
			params.width = -10;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.background = new ColorDrawable(Color.WHITE);
			params.cancelable = true;
			params.titleSize = DensityUtils.spToPx(context, 20);
			params.messageSize = DensityUtils.spToPx(context, 16);
			params.buttonTextSize = DensityUtils.spToPx(context, 14);
			// The title and the buttons share a single Typeface instance.
			params.buttonTypeface = params.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
			params.canceledOnOutsideTouch = true;
			params.dimAmount = 0.35f;
			params.messageColor = 0xff666666;
			params.leftButtonBackground = ColorUtils.createPressedDrawable(0x00000000, 0x1A1A9EF1);
			params.leftButtonTextColor = 0xff1A9EF1;
			params.secondButtonBackground = ColorUtils.createPressedDrawable(0x00000000
				, 0x1A1A9EF1);
			params.secondButtonTextColor = 0xff1A9EF1;
			params.neutralButtonBackground = ColorUtils.createPressedDrawable(0x00000000, 0x1A1A9EF1);
			params.neutralButtonTextColor = 0xff1A9EF1;
			params.positiveButtonBackground = ColorUtils.createPressedDrawable(0x00000000, 0x1A1A9EF1);
			params.positiveButtonTextColor = 0xff1A9EF1;
			params.titleColor = 0xFF000000;
			return params;
		}


		/**
		 * These are set in the constructor, so they hold even for params made with new rather than
		 * with create.
		 */
		public MessageParams(){
			allCaps = true;
			draggable = true;
		}


		/**
		 * Starts from the superclass hash and folds in the texts, customView and several colors
		 * with a multiplier of 31, letting int overflow wrap. A null text adds 0; for example,
		 * with all texts null and the colors 0, each step leaves i at super.hashCode() times a
		 * power of 31. Sizes, typefaces, backgrounds, listeners, leftButtonTextColor and allCaps
		 * are not mixed in, so params that differ only in those get the same hash.
		 */
		@Override
		public int hashCode() {
			int i = super.hashCode();
			i = i * 31 + (messageText== null ? 0 : messageText.hashCode());
			i = i * 31 + messageColor;
			i = i * 31 + (secondButtonText == null ? 0 : secondButtonText.hashCode());
			i = i * 31 + (neutralButtonText == null ? 0 : neutralButtonText.hashCode());
			i = i * 31 + (customView == null ? 0 : customView.hashCode());
			i = i * 31 + secondButtonTextColor;
			i = i * 31 + neutralButtonTextColor;
			i = i * 31 + (leftButtonText == null ? 0 : leftButtonText.hashCode());
			i = i * 31 + (positiveButtonText ==null ? 0 : positiveButtonText.hashCode());
			i = i * 31 + positiveButtonTextColor;
			i = i * 31 + (titleText != null ? titleText.hashCode() : 0);
			i = i * 31 + titleColor;
			return i;
		}
	}
}
