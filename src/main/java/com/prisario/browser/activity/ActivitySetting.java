/*
 * Shows the browser settings screen and writes each change straight into the shared
 * BrowserSettings singleton. initViews registers this activity as the click listener for the
 * dialog rows and the check listener for the switches, then fills every view from BrowserSettings
 * through refreshSettingsViews. Each choice dialog keeps its selection in an AtomicInteger that is
 * shared by the helper check listener and the confirm listener built alongside it. Dialog content
 * views are kept in fields so onConfigurationChanged can resize them. finish reports the
 * preferenceChanged flag back to the caller in the result intent.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prisario.browser.R;
import theme.ThemeManager;
import com.prisario.browser.module.web.PopupManager;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.DialogFactory;
import com.lb.library.dialog.DialogParams;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivitySetting extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView downloadPathText;
	private SwitchCompat loadImagesSwitch;
	private SwitchCompat javaScriptSwitch;
	private SwitchCompat rememberPasswordSwitch;
	private SwitchCompat cookieSwitch;
	private SwitchCompat saveFormSwitch;
	private SwitchCompat popupSwitch;
	private Toolbar toolbar;
	private View overlayView;
	/**
	 * Set through markPreferenceChanged and returned by finish; in this class only the image,
	 * JavaScript and flash toggles set it.
	 */
	private boolean preferenceChanged = false;

	TextView fontSizeText;
	TextView userAgentText;
	TextView themeText;
	/**
	 * Indexed by the stored font size modulo its length, so a stored 6 gives 6 % 5 = 1,
	 * font_size_small.
	 */
	static final int[] fontSizeNames = new int[] { R.string.font_size_normal, R.string.font_size_small, R.string.font_size_large, R.string.font_size_larger,
			R.string.font_size_huge };
	/**
	 * Indexed directly by the stored user agent without wrapping, so the stored value must lie in
	 * 0..7 to match these eight entries.
	 */
	static final int[] userAgentNames = new int[] { R.string.user_agent_follow_system, R.string.user_agent_non_mobile, R.string.user_agent_iphone,
			R.string.user_agent_ipad, R.string.user_agent_firefox, R.string.user_agent_safari, R.string.user_agent_blackberry, R.string.user_agent_webkit };
	/**
	 * Each is null until its dialog is first opened, then holds the most recently inflated view,
	 * which is the one onConfigurationChanged resizes.
	 */
	View fontSizeDialogView, userAgentDialogView;
	/**
	 * Read with the stored theme index modulo 3, the same order as the theme dialog's checkbox
	 * ids.
	 */
	static final int[] themeNames = new int[] { R.string.theme_default, R.string.theme_green, R.string.theme_grey };

	/**
	 * In landscape the body is fixed at 140dp converted to pixels; otherwise it wraps its content.
	 * The dialog layout must contain a view with id body, or the layout-params call fails on null.
	 */
	private void updateDialogHeight(View dialogView, Configuration conf) {
		View body = dialogView.findViewById(R.id.body);
		ViewGroup.LayoutParams lp = body.getLayoutParams();
		lp.height = conf.orientation == Configuration.ORIENTATION_LANDSCAPE ? com.lb.library.DisplayUtil.dpToPx(this, 140.0f)
				: android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		body.setLayoutParams(lp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every dialog view that has been created is resized.
		if (fontSizeDialogView != null) {
			updateDialogHeight(fontSizeDialogView, newConfig);
		}
		if (userAgentDialogView != null) {
			updateDialogHeight(userAgentDialogView, newConfig);
		}
	}

	/**
	 * Creates the CookieSyncManager instance before removing cookies; any exception is printed and
	 * reported as false instead of being thrown.
	 */
	@SuppressWarnings("deprecation")
	final boolean clearCookies() {
		try {
			CookieManager manager = CookieManager.getInstance();
			CookieSyncManager.createInstance(this);
			manager.removeAllCookie();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The theme dialog view is not stored in a field, so unlike the other two dialogs it is not
	 * resized on rotation.
	 */
	private void showThemeDialog() {
		DialogParams builder = DialogFactory.newDialogParams(this);
		builder.title = getString(R.string.setting_theme);

		View view;
		builder.contentView = view = getLayoutInflater().inflate(R.layout.dialog_select_theme, null);
		builder.negativeButtonText = getString(R.string.cancel);
		builder.positiveButtonText = getString(R.string.ok);
		ViewGroup viewGroup = (ViewGroup) view;
		final int[] ids = new int[] { R.id.theme_default, R.id.theme_green, R.id.theme_grey };
		final int curTheme = BrowserSettings.getInstance().getThemeIndex();
		// A mutable holder that the check listener updates and the confirm listener reads when OK
		// is pressed; curTheme is passed separately as the starting value.
		final AtomicInteger selectId = new AtomicInteger(curTheme);
		final AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[3];
		CompoundButton.OnCheckedChangeListener changeListener = new ThemeCheckListener(this, ids, selectId, checkBoxes);

		// Checking each box before attaching the listener keeps the initial state from firing the
		// listener; the count of 3 must match ids and checkBoxes.
		for (int i = 0; i < 3; i++) {
			AppCompatCheckBox c = (AppCompatCheckBox) view.findViewById(ids[i]);
			c.setChecked(i == selectId.get());
			c.setOnCheckedChangeListener(changeListener);
			checkBoxes[i] = c;
		}
		builder.positiveButtonListener = new ThemeConfirmListener(this, selectId, curTheme);
		// Themed before showing, so the dialog opens with the current skin.
		ThemeManager.getInstance().applyTheme(viewGroup);
		com.lb.library.dialog.CommonDialog.show(this, builder);
	}

	private void showUserAgentDialog() {
		DialogParams builder = DialogFactory.newDialogParams(this);
		builder.title = getString(R.string.setting_user_agent);
		View view = getLayoutInflater().inflate(R.layout.dialog_select_user_agent, null);
		// Stored so a later rotation can resize it; the next call applies the current orientation
		// straight away.
		userAgentDialogView = view;
		updateDialogHeight(view, getResources().getConfiguration());
		builder.contentView = view;
		builder.negativeButtonText = getString(R.string.cancel);
		builder.positiveButtonText = getString(R.string.ok);
		ViewGroup viewGroup = (ViewGroup) view;
		// The id order is the order of userAgentNames, so checkbox position i and label
		// position i name the same agent; keep both in step with how the stored
		// index is read.
		final int[] ids = new int[] { R.id.user_agent_follow_system, R.id.user_agent_non_mobile, R.id.user_agent_iphone, R.id.user_agent_ipad,
				R.id.user_agent_firefox, R.id.user_agent_safari, R.id.user_agent_blackberry, R.id.user_agent_webkit };
		final int curAgent = BrowserSettings.getInstance().getUserAgent();
		// A stored value outside 0..7 leaves every box unchecked, because no i equals it.
		final AtomicInteger selectId = new AtomicInteger(curAgent);
		final AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[8];
		CompoundButton.OnCheckedChangeListener changeListener = new UserAgentCheckListener(this, ids, selectId, checkBoxes);
		// The count of 8 must match ids and checkBoxes.
		for (int i = 0; i < 8; i++) {
			AppCompatCheckBox c = (AppCompatCheckBox) view.findViewById(ids[i]);
			c.setChecked(i == selectId.get());
			c.setOnCheckedChangeListener(changeListener);
			checkBoxes[i] = c;
		}

		builder.positiveButtonListener = new UserAgentConfirmListener(this, selectId, curAgent);
		builder.dismissListener = new UserAgentDismissListener(this);
		ThemeManager.getInstance().applyTheme(viewGroup);
		com.lb.library.dialog.CommonDialog.show(this, builder);
	}

	/** 初始化View */
	@Override
	protected final void initViews(Bundle savedInstanceState) {
		toolbar = (Toolbar) findViewById(R.id.ll_head);
		// Toolbar navigation goes to SettingBackListener rather than to onClick.
		toolbar.setNavigationOnClickListener(new SettingBackListener(this));

		View fontSizeLayout = findViewById(R.id.font_size);
		fontSizeLayout.setOnClickListener(this);
		View userAgentLayout = findViewById(R.id.user_agent);
		userAgentLayout.setOnClickListener(this);
		View themeLayout = findViewById(R.id.theme_layout);
		themeLayout.setOnClickListener(this);
		View customizationLayout = findViewById(R.id.customization);
		customizationLayout.setOnClickListener(this);
		View clearDataLayout = findViewById(R.id.clear_data);
		clearDataLayout.setOnClickListener(this);

		overlayView = findViewById(R.id.view_header_overlay);
		themeText = (TextView) findViewById(R.id.theme_text);
		loadImagesSwitch = (SwitchCompat) findViewById(R.id.load_images);
		loadImagesSwitch.setOnCheckedChangeListener(this);
		javaScriptSwitch = (SwitchCompat) findViewById(R.id.javascript);
		javaScriptSwitch.setOnCheckedChangeListener(this);
		cookieSwitch = (SwitchCompat) findViewById(R.id.block_cookies);
		cookieSwitch.setOnCheckedChangeListener(this);
		rememberPasswordSwitch = (SwitchCompat) findViewById(R.id.remember_password);
		rememberPasswordSwitch.setOnCheckedChangeListener(this);
		saveFormSwitch = (SwitchCompat) findViewById(R.id.save_form);
		saveFormSwitch.setOnCheckedChangeListener(this);
		popupSwitch = (SwitchCompat) findViewById(R.id.popup);
		popupSwitch.setOnCheckedChangeListener(this);

		fontSizeText = (TextView) findViewById(R.id.font_size_text);
		userAgentText = (TextView) findViewById(R.id.user_agent_text);
		downloadPathText = (TextView) findViewById(R.id.download_path);

		// Runs only after every switch and text view above is assigned, because it dereferences
		// each of them.
		refreshSettingsViews();

		// On API 17 and above the flash row and notice are hidden and the flash switch gets no
		// listener, so the flash case in onCheckedChanged is reached only on older versions.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			View flashLayout = findViewById(R.id.flash_layout);
			View flashNoticeText = findViewById(R.id.flash_notice);
			flashLayout.setVisibility(View.GONE);
			flashNoticeText.setVisibility(View.GONE);
		} else {
			SwitchCompat flashSwitch = (SwitchCompat) findViewById(R.id.flash);
			flashSwitch.setOnCheckedChangeListener(this);
		}

		this.adjustActionBarHeight();

		// Needs toolbar and overlayView, which are assigned above.
		this.applySkin();
	}

	@Override
	protected final int getLayoutId() {

		// Sets the day or night style as a side effect; setTheme affects only views inflated after
		// it, so it must run before this layout id is inflated.
		setTheme(ThemeManager.getInstance().isNightMode() ? R.style.Theme_Night : R.style.Theme_Day);

		return R.layout.activity_setting;
	}

	@Override
	public final void applySkin() {
		super.applySkin();

		ThemeManager.getInstance().applyToolbarTheme(toolbar);
		if (ThemeManager.getInstance().isNightMode()) {
			// The header overlay is much more opaque at night (0.72) than by day (0.16).
			overlayView.setAlpha(0.72f);
		} else {
			overlayView.setAlpha(0.16f);
		}
	}

	@Override
	public void finish() {
		// Every exit through finish returns RESULT_OK; the caller tells whether anything changed
		// from the boolean extra "PreferenceChanged".
		Intent intent = new Intent();
		intent.putExtra("PreferenceChanged", preferenceChanged);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	public final void markPreferenceChanged() {
		preferenceChanged = true;
	}

	/**
	 * The setChecked calls here do fire onCheckedChanged, but its isPressed guard stops these
	 * programmatic updates from being written back.
	 */
	public final void refreshSettingsViews() {

		downloadPathText.setText(getString(R.string.use_external_storage_text) + "/" + BrowserSettings.getInstance().getDownloadPath());

		// The modulo keeps non-negative stored indices inside the array; for example, a theme
		// index of 4 gives 4 % 3 = 1, theme_green.
		themeText.setText(themeNames[BrowserSettings.getInstance().getThemeIndex() % themeNames.length]);

		fontSizeText.setText(fontSizeNames[BrowserSettings.getInstance().getFontSize() % fontSizeNames.length]);

		userAgentText.setText(userAgentNames[BrowserSettings.getInstance().getUserAgent()]);

		loadImagesSwitch.setChecked(BrowserSettings.getInstance().isLoadImages());

		javaScriptSwitch.setChecked(BrowserSettings.getInstance().isJavaScriptEnabled());

		cookieSwitch.setChecked(BrowserSettings.getInstance().isBlockCookies());

		rememberPasswordSwitch.setChecked(BrowserSettings.getInstance().isRememberPassword());

		saveFormSwitch.setChecked(BrowserSettings.getInstance().isSaveForm());

		popupSwitch.setChecked(BrowserSettings.getInstance().isPopupEnabled());
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only changes made while the button is pressed by the user are persisted; programmatic
		// setChecked calls pass through unchanged.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.load_images:
				BrowserSettings.getInstance().setLoadImages(isChecked);
				markPreferenceChanged();
				break;
			case R.id.javascript:
				BrowserSettings.getInstance().setJavaScriptEnabled(isChecked);
				markPreferenceChanged();
				break;
			case R.id.flash:
				// If flash is being enabled and the Flash Player package is missing, an alert is
				// shown and the method returns without saving the setting or marking a change.
				if (isChecked == true && DialogFactory.isPackageMissing(this, "com.adobe.flashplayer")) {
					DialogParams confirmBuilder = DialogFactory.newDialogParams(this);
					confirmBuilder.title = getString(R.string.alert_no_flash_player_title);
					confirmBuilder.message = getString(R.string.alert_no_flash_player_message);
					confirmBuilder.positiveButtonText = getString(R.string.ok);
					com.lb.library.dialog.CommonDialog.show(this, confirmBuilder);
					return;
				} else {
					BrowserSettings.getInstance().setFlashEnabled(isChecked);
					markPreferenceChanged();
				}
				break;
			// These four toggles save the setting without marking preferenceChanged; save_form
			// additionally passes the new value to PopupManager.applySaveForm.
			case R.id.block_cookies:
				BrowserSettings.getInstance().setBlockCookies(isChecked);
				break;
			case R.id.remember_password:
				BrowserSettings.getInstance().setRememberPassword(isChecked);
				break;
			case R.id.save_form:
				BrowserSettings.getInstance().setSaveForm(isChecked);
				PopupManager.applySaveForm(this, isChecked);
				break;
			case R.id.popup:
				BrowserSettings.getInstance().setPopupEnabled(isChecked);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the font size and customization cases fill builder and reach the shared show call
		// at the end; the theme and user agent helpers show their own dialogs, and clear_data
		// shows and returns.
		DialogParams builder = null;
		switch (v.getId()) {
		case R.id.theme_layout:// 主题
			showThemeDialog();
			break;
		case R.id.user_agent:// 用户代理
			showUserAgentDialog();
			break;
		case R.id.font_size:// 文字大小
			builder = DialogFactory.newDialogParams(this);
			builder.title = getString(R.string.choose_font_size);
			View view = getLayoutInflater().inflate(R.layout.dialog_select_font_size, null);
			fontSizeDialogView = view;
			updateDialogHeight(view, getResources().getConfiguration());
			builder.contentView = view;

			builder.negativeButtonText = getString(R.string.cancel);
			builder.positiveButtonText = getString(R.string.ok);

			ViewGroup viewGroup = (ViewGroup) view;

			// The stored font size indexes this array, so 0 checks very_small and 4 checks huge.
			final int[] ids = new int[] { R.id.very_small, R.id.small, R.id.normal, R.id.large, R.id.huge };
			final int curFontSize = BrowserSettings.getInstance().getFontSize();
			final AtomicInteger selectId = new AtomicInteger(curFontSize);
			final AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[5];
			CompoundButton.OnCheckedChangeListener changeListener = new FontSizeCheckListener(this, ids, selectId, checkBoxes);
			// The count of 5 must match ids and checkBoxes; boxes are checked before the listener
			// is attached.
			for (int i = 0; i < 5; i++) {
				AppCompatCheckBox c = (AppCompatCheckBox) view.findViewById(ids[i]);
				c.setChecked(i == selectId.get());
				c.setOnCheckedChangeListener(changeListener);
				checkBoxes[i] = c;
			}

			builder.positiveButtonListener = new FontSizeConfirmListener(this, selectId, curFontSize);
			builder.dismissListener = new FontSizeDismissListener(this);
			ThemeManager.getInstance().applyTheme(viewGroup);
			break;
		case R.id.customization:// 自定义
			builder = DialogFactory.newDialogParams(this);
			builder.title = getString(R.string.pref_category_customization);
			final View customDialogView = getLayoutInflater().inflate(R.layout.dialog_select_customization, null);

			builder.contentView = customDialogView;

			builder.negativeButtonText = getString(R.string.cancel);
			builder.positiveButtonText = getString(R.string.string7f0e005c);
			final AppCompatCheckBox deleteFavoriteCheckbox = (AppCompatCheckBox) customDialogView.findViewById(R.id.delete_favorites);
			final AppCompatCheckBox deletePasswordsCheckbox = (AppCompatCheckBox) customDialogView.findViewById(R.id.delete_saved_passwords);
			final AppCompatCheckBox clearRecentTabCheckbox = (AppCompatCheckBox) customDialogView.findViewById(R.id.clear_recent_tab);
			final AppCompatCheckBox deleteRecentHistoryCheckbox = (AppCompatCheckBox) customDialogView.findViewById(R.id.clear_recent_history);
			// Each box starts from its stored clear option, and the confirm listener receives all
			// four boxes so it can read them when OK is pressed.
			deleteFavoriteCheckbox.setChecked(BrowserSettings.getInstance().isDeleteFavorites());
			deletePasswordsCheckbox.setChecked(BrowserSettings.getInstance().isDeleteSavedPasswords());
			clearRecentTabCheckbox.setChecked(BrowserSettings.getInstance().isClearRecentTab());
			deleteRecentHistoryCheckbox.setChecked(BrowserSettings.getInstance().isClearRecentHistory());
			builder.positiveButtonListener = new CustomizationConfirmListener(this, deleteFavoriteCheckbox, deletePasswordsCheckbox, clearRecentTabCheckbox, deleteRecentHistoryCheckbox);
			break;
		case R.id.clear_data:// 清空数据
			DialogParams confirmBuilder = DialogFactory.newDialogParams(this);
			confirmBuilder.title = getString(R.string.setting_clear_data);
			confirmBuilder.message = getString(R.string.dialog_clear_data_hint);
			confirmBuilder.negativeButtonText = getString(R.string.cancel);
			confirmBuilder.positiveButtonText = getString(R.string.ok);
			confirmBuilder.positiveButtonListener = new ClearDataConfirmListener(this);
			com.lb.library.dialog.CommonDialog.show(this, confirmBuilder);
			return;
		default:
			// Only the five rows registered in initViews reach this listener, so this branch shows
			// nothing.
			builder = null;
			break;
		}

		if (builder != null) {
			com.lb.library.dialog.CommonDialog.show(this, builder);
		}
	}

}
