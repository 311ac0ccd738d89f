/*
 * Runs a playback-speed panel over the video player, built around one percent value, speed, that a
 * seek bar, a grid of preset chips, step and preset buttons, and an editable label all read and
 * change. Each change is sent to the shared PlaybackController as a multiplier, together with the
 * saved-speed setting, and the other widgets are then refreshed to match. createView must run
 * first, because it fills the widget fields that the handlers use. Seek-bar progress is speed
 * minus 25, so progress 0 means 0.25x. The editing and touchable flags hold the label's edit state
 * between the edit button, the keyboard and focus changes.
 */
package video.overlay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackController;
import app.music.util.NavigationBarUtils;
import app.music.util.SeekBarThemer;
import app.music.util.SettingsManager;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import resources.ResourceIds;

import com.prisario.mediaplayer.view.SpeedStepSeekBar;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import util.ColorUtils;
import app.util2.DensityUtils;
import util.KeyboardUtils;
import util.ScreenUtils;
import android.view.inputmethod.EditorInfo;

public class SpeedPanel extends VideoOverlay implements View.OnClickListener, ThemeApplier, com.prisario.mediaplayer.view.SpeedStepSeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
	/**
	 * Chip values are multipliers, not percents, and are shown in this order across the eight grid
	 * items.
	 */
	private static float[] speedValues = {0.25f, 0.50f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f, 4.0f};

	public SpeedPanel(VideoPlayActivity activity) {
		super(activity);
	}



private RecyclerView recyclerView;
	private SpeedStepSeekBar seekBar;

	private ImageView editButton;
	// Playback speed in percent (100 = normal speed)
	private float speed = 100;
	private EditText speedInput;
	private LinearLayout layout;
	/**
	 * Mirrors the input's focus; the edit button reads it to decide whether to start editing or to
	 * commit.
	 */
	private boolean editing;
	/**
	 * Returned by the input's touch listener. While true, touches are consumed, so the label can't
	 * be edited by tapping it; it is false only while editing that was started from the edit
	 * button.
	 */
	private boolean touchable = true;
	private SpeedAdapter adapter;

	@Override
	protected View createView() {
		View view = activity.getLayoutInflater().inflate(LayoutRes.speedPanel, null);


		recyclerView = view.findViewById(ResourceIds.speedRecycler);
		// Four columns, so the eight chip values form two rows.
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
		adapter = new SpeedAdapter();
		recyclerView.setAdapter(adapter);


		seekBar = view.findViewById(ResourceIds.speedSeekBar);
		editButton = view.findViewById(ResourceIds.editButton);
		editButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		// Both sources hold a multiplier, so 1.25 becomes 125. A saved setting wins over the
		// controller's current speed.
		speed = 100 * (SettingsManager.getInstance().isPlaySpeedSaved() ?
				SettingsManager.getInstance().getPlaySpeed() :
				PlaybackController.getInstance().getPlaybackSpeed());
		// For example, 125 percent gives progress 100.
		seekBar.setProgress(speedToProgress(speed));
		updateAdapter();
		speedInput = view.findViewById(ResourceIds.speedInput);
		speedInput.setText(formatSpeedLabel(speed));
		speedInput.setOnEditorActionListener(this);


		// Returning true from a touch listener stops the EditText from handling the touch itself.
		speedInput.setOnTouchListener((v, event) -> {

			return onInputTouch(v, event);
		});
		speedInput.setOnFocusChangeListener(this);
		view.findViewById(ResourceIds.speedClose).setOnClickListener(this);
		view.findViewById(ResourceIds.presetQuarter).setOnClickListener(this);
		view.findViewById(ResourceIds.presetNormal).setOnClickListener(this);
		view.findViewById(ResourceIds.presetDouble).setOnClickListener(this);
		view.findViewById(ResourceIds.presetTriple).setOnClickListener(this);
		view.findViewById(ResourceIds.presetQuadruple).setOnClickListener(this);
		view.findViewById(ResourceIds.speedIncrease).setOnClickListener(this);
		view.findViewById(ResourceIds.speedDecrease).setOnClickListener(this);
		view.findViewById(ResourceIds.speedReset).setOnClickListener(this);
		view.findViewById(ResourceIds.speedBack).setOnClickListener(this);
		layout = view.findViewById(ResourceIds.speedContainer);
		layout.setOnClickListener(this);
		adjustLayoutMargins(layout);
		ThemeManager.getInstance().applyTheme(view, this);
		return view;
	}

	/**
	 * While touchable is true, taps are swallowed. While editing they pass through, so the cursor
	 * can be moved.
	 */
	private boolean onInputTouch(View v, MotionEvent event) {
		return touchable;
	}

	private void updateAdapter() {
		// Guards calls made before createView has built the adapter.
		if (adapter != null) {
			adapter.selectSpeed(speed);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// layout stays null until createView has run.
		if (null != layout) {
			adjustLayoutMargins(layout);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.speedClose) {
			hide();
		} else if (id == ResourceIds.speedIncrease) {
			// Steps by 5 percent, capped at 400; for example, 398 + 5 = 403 gives 400. The int
			// cast drops any fraction left by a drag or parse.
			float value = speed + 5;
			speed = value > 400 ? 400 : (int) value;
			setSpeed(speed);
		} else if (id == ResourceIds.speedDecrease) {
			float value = speed - 5;
			// Floors at 25; for example, 28 - 5 = 23 gives 25.
			speed = value < 25 ? 25 : (int) value;
			setSpeed(speed);
		} else if (id == ResourceIds.presetQuarter) {
			setSpeed(25);
		} else if (id == ResourceIds.speedReset || id == ResourceIds.presetNormal) {
			setSpeed(100);
		} else if (id == ResourceIds.presetDouble) {
			setSpeed(200);
		} else if (id == ResourceIds.presetTriple) {
			setSpeed(300);
		} else if (id == ResourceIds.presetQuadruple) {
			setSpeed(400);
		} else if (id == ResourceIds.speedBack) {
			// Closes the panel, applies SeekBarThemer with false and toggles the player's
			// controls, if an overlay view exists.
			hide();
			SeekBarThemer.apply(activity, false);
			VideoOverlayView overlayView = activity.getOverlayView();
			if (overlayView != null) {
				overlayView.toggleControls();
			}
		} else if (id == ResourceIds.editButton) {
			// Focusing the input fires onFocusChange, which sets editing, swaps the icon and
			// replaces the label with a bare number.
			if (!editing) {
				touchable = false;
				speedInput.requestFocus(speedInput.getText().length());
				KeyboardUtils.showSoftInput(speedInput, activity);
			} else {
				KeyboardUtils.hideSoftInput(speedInput, activity);
				String displayedText = parseSpeed(speedInput.getText().toString());
				speedInput.setText(displayedText);
				speedInput.clearFocus();
				PlaybackController.getInstance().setSpeed(speed / 100, SettingsManager.getInstance().isPlaySpeedSaved());
				seekBar.setProgress(speedToProgress(speed));
				updateAdapter();
				touchable = true;
			}
		}
	}

	/**
	 * Accepts "1.5X" or "1.5" and updates speed in percent. Below 0.25 it clamps to 25; above 4.0
	 * speed stays unchanged. Text containing "X" anywhere but at the end is ignored, as is text with
	 * no number, such as a lone "." or "X". The return value is always the label for the resulting speed.
	 */
	private String parseSpeed(String text) {
		// Null or empty text keeps the current speed and returns its label.
		if (text != null && !text.isEmpty()) {
			float numericValue;
			if (text.contains("X")) {
				if (text.endsWith("X")) {
					try {
						numericValue = Float.valueOf(text.substring(0, text.length() - 1));
					} catch (NumberFormatException e) {
						return formatSpeedLabel(speed);
					}
					if (numericValue <= 4.0f && (double) numericValue >= 0.25d) {
						// Rounds to two decimals before scaling; for example, "1.234X" gives
						// "1.23" and then 123. The float cast absorbs double error such as 100 *
						// 0.29 = 28.999999999999996, which becomes 29 rather than 28.
						speed = (int) (float) (100.0d * Double.valueOf(formatDecimal(numericValue)));
					} else if (numericValue < 0.25f) {
						speed = 25;
					}
				}
			} else {
				try {
					numericValue = Float.valueOf(text);
				} catch (NumberFormatException e) {
					return formatSpeedLabel(speed);
				}
				if (numericValue <= 4.0f && numericValue >= 0.25f) {
					speed = (int) (float) (100.0d * Double.valueOf(formatDecimal(numericValue)));
				} else if (numericValue < 0.25f) {
					speed = 25;
				}
			}
			return formatSpeedLabel(speed);
		}
		return formatSpeedLabel(speed);
	}

	/**
	 * The US locale makes the separator a dot, so Double.valueOf can read the result. The pattern
	 * may drop the leading zero, as in 0.5 giving ".50", which still parses.
	 */
	private String formatDecimal(double value) {
		DecimalFormat df = (DecimalFormat) NumberFormat
				.getInstance(new Locale("en", "US"));
		df.applyPattern("#.00");
		return df.format(value);
	}


	/**
	 * Gives the editable form without a suffix; for example, 150 gives "1.5".
	 */
	public String formatEditText(float speedPercent) {
		return speedPercent / 100 + "";
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reacts to the IME Done action or an Enter key. Returning false leaves the event to the
		// default editor handling.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String displayedText = parseSpeed(speedInput.getText().toString());
			speedInput.setText(displayedText);
			speedInput.clearFocus();
			PlaybackController.getInstance().setSpeed(speed / 100, SettingsManager.getInstance().isPlaySpeedSaved());
			seekBar.setProgress(speedToProgress(speed));
			updateAdapter();
			touchable = true;
		}
		return false;
	}

	/**
	 * Maps 25 to 400 percent onto progress 0 to 375.
	 */
	public int speedToProgress(float speedPercent) {
		return (int) (speedPercent - 25f);
	}

	
	/**
	 * Reflects a speed changed elsewhere and does not call the controller. Nothing happens unless
	 * the panel is attached, and a saved setting overrides the passed percent.
	 */
	public void syncSpeed(int speedPercent) {
		float newSpeed;
		if (isAttached()) {
			if (SettingsManager.getInstance().isPlaySpeedSaved()) {
				newSpeed = SettingsManager.getInstance().getPlaySpeed() * 100;
			} else {
                newSpeed = speedPercent;
			}
			speed = newSpeed;
			if (speedInput != null) {
				speedInput.setText(formatSpeedLabel(newSpeed));
			}
			if (seekBar != null) {
				seekBar.setProgress(speedToProgress(speed));
			}
			updateAdapter();
		}
	}

	/**
	 * Float concatenation gives "1.0X" for 100 and "1.5X" for 150. The uppercase X is the suffix
	 * that parseSpeed strips.
	 */
	public String formatSpeedLabel(float speedPercent) {
		return speedPercent / 100 + "X";
	}


	/**
	 * Does no clamping; every caller in this class passes 25 to 400. It needs createView to have
	 * run, because it uses seekBar and speedInput directly.
	 */
	public void setSpeed(float speedPercent) {
		speed = speedPercent;
		PlaybackController.getInstance().setSpeed(speedPercent / 100, SettingsManager.getInstance().isPlaySpeedSaved());
		seekBar.setProgress(speedToProgress(speed));
		speedInput.setText(formatSpeedLabel(speed));
		updateAdapter();
	}

	/**
	 * In portrait, the bottom margin clears the navigation bar and the sides get 10dp. In
	 * landscape, the bottom gets 8dp and each side gets half the gap between the screen and the
	 * player; for example, 2400 - 1800 gives 300 per side.
	 */
	public void adjustLayoutMargins(LinearLayout linearLayout) {
		boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
		layoutParams.bottomMargin = portrait ? NavigationBarUtils.getNavigationBarHeight(activity) : DensityUtils.dp2px(activity, 8f);
		int screenWidth = ScreenUtils.getScreenWidth(activity);
		int playerWidth = ScreenUtils.getPlayerWidth(activity);
		int screenPadding = screenWidth - playerWidth;
		layoutParams.leftMargin = portrait ? DensityUtils.dp2px(activity, 10f) : screenPadding / 2;
		layoutParams.rightMargin = portrait ? DensityUtils.dp2px(activity, 10f) : screenPadding / 2;
		linearLayout.setLayoutParams(layoutParams);
	}

	@Override
	public boolean interpretTag(Theme theme, Object tag, View view) {
		if ("speedItem".equals(tag)) {
			((TextView) view).setTextColor(ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor()));
			return true;
		}
		return false;
	}

	@Override
	protected boolean canShow() {
		return true;
	}

	@Override
	protected Drawable createBackground() {
		return null;
	}

	@Override
	public void onProgressChanged(SpeedStepSeekBar seekBar2, int progress, boolean fromUser) {
		if (fromUser) {
			speed = progress + 25;
			PlaybackController.getInstance().setSpeed(speed / 100, SettingsManager.getInstance().isPlaySpeedSaved());
			speedInput.setText(formatSpeedLabel(speed));
		}
	}

	@Override
	public void onStopTrackingTouch(SpeedStepSeekBar seekBar2) {
		speed = seekBar2.getProgress() + 25;
		if (SettingsManager.getInstance().isPlaySpeedSaved()) {
			SettingsManager.getInstance().setPlaySpeed(speed / 100);
		}
		updateAdapter();
	}

	@Override
	public void onStartTrackingTouch(SpeedStepSeekBar seekBar2) {
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (editButton != null) {
			editButton.setImageResource(hasFocus ? DrawableRes.editConfirm : DrawableRes.editIcon);
		}
		// Gaining focus shows the bare number with the cursor at the end; losing it restores the X
		// label.
		if (hasFocus) {
			speedInput.setText(formatEditText(speed));
			speedInput.setSelection(speedInput.getText().length());
		}

		editing = hasFocus;
		if (!hasFocus) {
			touchable = true;
			// An out-of-range value leaves the speed unchanged and only restores the label
			speedInput.setText(parseSpeed("1000"));
		}
	}

	/**
	 * Highlights the chip whose multiplier exactly equals the current speed; a speed such as 130
	 * matches no chip, so none is highlighted.
	 */
	class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder> {
		private float selectedValue;

		/**
		 * Values above 10 are taken as percent and others as multipliers; for example, 125 becomes
		 * 1.25 and 2.0 stays 2.0. Every item is rebound so the highlight moves.
		 */
		public void selectSpeed(float value) {
			if (value > 10) {
				selectedValue = value / 100;
			} else {
				selectedValue = value;
			}
			notifyDataSetChanged();
		}

		@Override
		public SpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(activity).inflate(LayoutRes.speedItem, parent, false);
			return new SpeedViewHolder(view);
		}

		@Override
		public void onBindViewHolder(SpeedViewHolder holder, int position) {
			holder.bindSpeed(speedValues[position]);
		}

		@Override
		public int getItemCount() {
			return speedValues.length;
		}


		class SpeedViewHolder extends RecyclerView.ViewHolder implements ThemeApplier, View.OnClickListener {
			private TextView labelView;

			private LinearLayout itemLayout;
			private float speedValue;

			public SpeedViewHolder(View itemView) {
				super(itemView);
				itemLayout = itemView.findViewById(ResourceIds.speedItemLayout);
				itemLayout.setSelected(false);
				labelView = itemView.findViewById(ResourceIds.speedItemText);
				itemView.setOnClickListener(this);
			}

			@Override
			public boolean interpretTag(Theme theme, Object tag, View view) {
				// Builds a rounded background from the view's selected state: the theme color when
				// selected, translucent white otherwise. Any view with this tag reports the tag as
				// handled.
				if ("speed_item_bg".equals(tag)) {
					if (view instanceof ViewGroup) {
						boolean selected = view.isSelected();
						float[] radii = {10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f};
						ShapeDrawable shapeDrawable = new ShapeDrawable();
						shapeDrawable.setShape(new RoundRectShape(radii, null, null));
						shapeDrawable.getPaint().setColor(selected ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0x1affffff);
						view.setBackground(shapeDrawable);
					}
					return true;
				}
				return false;
			}

			@Override
			public void onClick(View view) {
				// Tapping the chip that is already selected does nothing. setSpeed then calls
				// selectSpeed, which sets selectedValue again and rebinds every item.
				if (selectedValue != speedValue) {
					selectedValue = speedValue;
					SpeedPanel.this.setSpeed(speedValue * 100);
				}
			}

			/**
			 * The label uses a lowercase x, as in "0.25x". Selection is set before the theme is
			 * applied, so the background reflects it.
			 */
			public void bindSpeed(float speed) {
				speedValue = speed;
				labelView.setText(speed + "x");
				itemLayout.setSelected(selectedValue == speed);
				ThemeManager.getInstance().applyTheme(itemView, this);
			}
		}
	}

	/**
	 * Follows the same attach and saved-setting rules as syncSpeed.
	 */
	public void setSpeedPercent(int percent) {
		syncSpeed(percent);
	}
}
