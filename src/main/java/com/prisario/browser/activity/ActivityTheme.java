/*
 * Shows a grid of themes and applies a tapped theme at once in day mode. In night mode a
 * confirmation dialog comes first, with the tapped position handed to ThemeRestoreConfirmListener.
 * The toolbar navigation button is the only view that uses this activity's click listener, and it
 * goes back.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisario.browser.R;
import theme.ThemeManager;
import com.prisario.browser.util.CommonUtils;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.DialogFactory;
import com.prisario.browser.view.NoScrollGridView;
import com.lb.library.dialog.DialogParams;

public class ActivityTheme extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {

	ThemeAdapter themeAdapter;

	@Override
	protected final void initViews(Bundle savedInstanceState) {
		Toolbar heardView = (Toolbar) findViewById(R.id.head_view);
		heardView.setNavigationOnClickListener(this);

		// Preparation runs only on a fresh start, not when the activity is recreated from saved
		// state.
		if (savedInstanceState == null) {
			CommonUtils.prepareActivity(this);
		}

		this.adjustActionBarHeight();
		NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.grid_view);
		themeAdapter = new ThemeAdapter(this, getLayoutInflater());
		gridView.setAdapter(themeAdapter);
		gridView.setOnItemClickListener(this);
		ThemeManager.getInstance().applyToolbarTheme(heardView);
		CommonUtils.prepareLayout((ViewGroup) findViewById(R.id.theme_layout));
		applySkin();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_theme;
	}

	@Override
	public void onClick(View v) {
		// Only the toolbar navigation button is registered, so any click here means back.
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (ThemeManager.getInstance().isNightMode()) {
			DialogParams builder = DialogFactory.newDialogParams(this);
			builder.title = getString(R.string.restore_default_theme);
			builder.message = getString(R.string.restore_default_theme_desc);
			builder.negativeButtonText = getString(R.string.cancel);
			builder.positiveButtonText = getString(R.string.continued);
			builder.positiveButtonListener = new ThemeRestoreConfirmListener(this, position);
			com.lb.library.dialog.CommonDialog.show(this, builder);
		} else {
			// Saves the position as the theme index, refreshes ThemeManager, then notifies the
			// adapter so the grid rebinds its items.
			BrowserSettings.getInstance().setThemeIndex(position);
			ThemeManager.getInstance().refreshTheme();
			themeAdapter.notifyDataSetChanged();
		}
	}
	
}
