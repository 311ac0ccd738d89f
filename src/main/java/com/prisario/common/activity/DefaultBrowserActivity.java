/*
 * Guides the user toward making this app the default browser. Setup builds a brand-specific list
 * of resolver package names, decides whether the system default-apps settings page is used, and
 * reads the current default browser package. updateView compares that package with this app and
 * with the resolver list to choose one of three layouts. A click opens the default-apps settings,
 * a browsable web link, or the app details page of the current default. Each of these starts for a
 * result, and onActivityResult rereads the default package before refreshing.
 */
package com.prisario.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.browser.util.BrowserUtils;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.LogUtil;
import com.lb.library.SystemUtil;
import com.lb.library.ToastUtil;

import core.base.app.ui.ActivityConfig;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultBrowserActivity extends WebBaseActivity implements View.OnClickListener {
	private Toolbar toolbar;
	private FrameLayout setDefaultContainer;
	private ImageView iconView;
	private LinearLayout currentLayout;
	private View divider;
	private TextView statusText;
	private LinearLayout noDefaultLayout;
	private TextView hintText;

	/**
	 * Current default browser package from BrowserUtils, reread on every returned activity result.
	 */
	private String defaultPackageName;
	/**
	 * Package names that isInBrowserList compares the default against. A match selects layout 0
	 * and makes the click open the web link.
	 */
	private List<String> browserPackages;
	/**
	 * When true, the default-apps settings page drives both the layout choice and the click.
	 */
	private boolean specialDevice = false;

	/**
	 * Started with request code 300. If no settings screen can be started, the exception is
	 * printed and nothing opens.
	 */
	private void openAppSettings(String packageName) {
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", packageName, (String) null));
		try {
			this.startActivityForResult(intent, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Huawei, by manufacturer or brand, uses one Huawei package and the settings page only when it
	 * exists and getRomVersion is 4 or lower. Lenovo uses its resolver plus "android" and leaves
	 * the flag false. All other devices use "android" and the settings page when it exists, apart
	 * from the listed brands.
	 */
	private void loadResolverPackages() {
		this.browserPackages.clear();
		String manufacturer = Build.MANUFACTURER.toUpperCase();
		String brand = Build.BRAND.toUpperCase();
		if (!"HUAWEI".equalsIgnoreCase(manufacturer) && !"HUAWEI".equalsIgnoreCase(brand)) {
			if (!"LENOVO".equalsIgnoreCase(manufacturer) && !"LENOVO".equalsIgnoreCase(brand)) {
				this.browserPackages.add("android");
				this.specialDevice = SystemUtil.hasDefaultAppsSettings();
				// listed brands never use the default apps settings page
				if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacturer)
						|| "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand)) {
					this.specialDevice = false;
				}
			} else {
				this.browserPackages.add("com.zui.resolver");
				this.browserPackages.add("android");
			}
		} else {
			this.browserPackages.add("com.huawei.android.internal.app");
			this.specialDevice = SystemUtil.hasDefaultAppsSettings() && BrowserUtils.getRomVersion() <= 4;
		}

	}

	/**
	 * A linear scan that returns true on the first entry equal to defaultPackageName. It returns
	 * false for an empty list or a null default.
	 */
	private boolean isInBrowserList() {
		Iterator iterator = this.browserPackages.iterator();

		String s;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			s = (String) iterator.next();
		} while (!s.equals(this.defaultPackageName));

		return true;
	}

	/**
	 * Starts a browsable VIEW intent for a fixed http URL with request code 301, adding an extra
	 * keyed by this package name.
	 */
	private void openDefaultBrowserSite() {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.putExtra(this.getPackageName(), "ExampleVendor");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.setDataAndType(Uri.parse("http://www.vendor.example"), (String) null);
		this.startActivityForResult(intent, 301);
	}

	@Override
	protected int getLayoutResId() {
		return 2131558431;
	}

	/**
	 * Layout 0 is chosen when the settings page is used and this app is not the default, or when
	 * the default matches a resolver package; it shows the set-default container with an icon.
	 * Layout 2 means this app is the default and shows the current layout. Layout 1 covers another
	 * named default, for example com.other.browser on a device without the settings page.
	 */
	@Override
	protected void updateView() {
		super.updateView();
		LogUtil.log("devlog", "DefaultPackageName = " + this.defaultPackageName);
		byte displayInfo;
		if (this.specialDevice) {
			if (!this.getPackageName().equals(this.defaultPackageName)) {
				displayInfo = 0;
			} else {
				displayInfo = 2;
			}
		} else if (this.isInBrowserList()) {
			displayInfo = 0;
		} else if (!this.getPackageName().equals(this.defaultPackageName)) {
			displayInfo = 1;
		} else {
			displayInfo = 2;
		}

		if (displayInfo == 0) {
			this.setDefaultContainer.setVisibility(View.VISIBLE);
			this.noDefaultLayout.setVisibility(View.GONE);
			this.divider.setVisibility(View.VISIBLE);
			this.iconView.setVisibility(View.VISIBLE);
			this.currentLayout.setVisibility(View.GONE);
			this.hintText.setVisibility(View.GONE);
			if (ThemeManager.getInstance().isNightMode()) {
				// Four icons cover night or day mode combined with whether the settings page is
				// used.
				this.iconView.setImageResource(this.specialDevice ? 2131231164 : 2131231162);
			} else {
				this.iconView.setImageResource(this.specialDevice ? 2131231163 : 2131231161);
			}

			this.statusText.setText(com.prisario.browser.R.string.string7f1101fe);
		} else if (displayInfo == 2) {
			this.setDefaultContainer.setVisibility(View.VISIBLE);
			this.noDefaultLayout.setVisibility(View.GONE);
			this.divider.setVisibility(View.VISIBLE);
			this.iconView.setVisibility(View.GONE);
			this.currentLayout.setVisibility(View.VISIBLE);
			this.hintText.setVisibility(View.GONE);
			this.statusText.setText(com.prisario.browser.R.string.string7f11008f);
		} else {
			this.setDefaultContainer.setVisibility(View.GONE);
			this.noDefaultLayout.setVisibility(View.VISIBLE);
			this.divider.setVisibility(View.GONE);
			this.hintText.setVisibility(View.VISIBLE);
			this.statusText.setText(com.prisario.browser.R.string.string7f11008f);
		}

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ActivityConfig.setEnabled(true);
		this.browserPackages = new ArrayList();
		this.loadResolverPackages();
		this.toolbar = (Toolbar) this.findViewById(2131362674);
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.setDefaultContainer = (FrameLayout) this.findViewById(2131362203);
		this.iconView = (ImageView) this.findViewById(2131362600);
		this.currentLayout = (LinearLayout) this.findViewById(2131362023);
		this.divider = this.findViewById(2131362585);
		this.statusText = (TextView) this.findViewById(2131362204);
		this.noDefaultLayout = (LinearLayout) this.findViewById(2131362202);
		this.hintText = (TextView) this.findViewById(2131362016);
		this.findViewById(2131362205).setOnClickListener(this);
		this.defaultPackageName = BrowserUtils.getDefaultBrowserPackage(this);
	}

	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		ThemeManager.getInstance().applyToolbar(toolbar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The default is reread for every request code, even ones the switch ignores.
		this.defaultPackageName = BrowserUtils.getDefaultBrowserPackage(this);
		switch (requestCode) {
		// Case 301 has no break. After a toast when this app is still not the default, it
		// continues into 300 and 302 and refreshes the view.
		case 301:
			if (!this.getPackageName().equals(this.defaultPackageName)) {
				ToastUtil.showLongToast(this, com.prisario.browser.R.string.string7f1101ff);
			}
		case 300:
		case 302:
			this.updateView();
		default:
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 2131362205) {
			// The same priority as updateView applies. The settings page comes first; otherwise a
			// resolver match opens the web link, and any other default opens its app details page.
			if (this.specialDevice) {
				try {
					Intent intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
					this.startActivityForResult(intent, 302);
				} catch (Exception e) {
					// When the default-apps settings action cannot be started, the failure is only
					// logged.
					LogUtil.log("devlog", "Default apps settings not exist");
				}
			} else if (this.isInBrowserList()) {
				this.openDefaultBrowserSite();
			} else {
				this.openAppSettings(this.defaultPackageName);
			}
		}

	}
}
