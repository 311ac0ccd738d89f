/*
 * Entry activity with no layout of its own that leads to ActivityMain. If the app was already
 * launched and this is not the task root, it jumps straight to the main screen. On API 23 and
 * above it first requests storage and fine-location permissions with request code 1. In the
 * result, only a storage denial blocks startup: a non-cancelable dialog explains why and offers a
 * retry or settings. Request code 2 rechecks storage on return. startMainActivity initializes
 * shared utilities, marks the app launched, forwards any incoming data URI and ends this activity.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;

import com.prisario.browser.R;
import com.prisario.browser.util.CommonUtils;
import com.prisario.browser.util.DialogFactory;
import com.lb.library.AndroidUtil;
import com.lb.library.dialog.DialogParams;

import java.util.ArrayList;

public class ActivityWelcome extends ActivityBase {

	@Override
	protected final void initViews(Bundle savedInstanceState) {
		// The launched flag is set in startMainActivity, so this shortcut applies only once
		// startup has completed before; the transition is suppressed.
		if (!isTaskRoot() && com.lb.library.ActivityTracker.getInstance().isLaunched()) {
			AndroidUtil.start(this, ActivityMain.class);
			overridePendingTransition(0, 0);
			finish();
			return;
		}
		if (com.lb.library.SdkUtil.isAtLeast(23)) {
			
			ArrayList<String> lacksPermissions = new ArrayList<String>();

			if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				lacksPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				lacksPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			if (lacksPermissions.size() > 0) {
				// Request code 1 is the one onRequestPermissionsResult handles.
				this.requestPermissions(lacksPermissions.toArray(new String[lacksPermissions.size()]), 1);
			} else {
				startMainActivity();
			}

		} else {
			startMainActivity();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// Defaults to 0 when storage was not requested; for example, with only location
			// requested, index 0 holds location, the equals check below fails, and the main screen
			// starts.
			int externalStorageIndex = 0;
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					externalStorageIndex = i;
				}
			}

			// An empty result array, as from an interrupted request, starts nothing and shows
			// nothing.
			if (grantResults.length > 0) {
				if (permissions[externalStorageIndex].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[externalStorageIndex] != PackageManager.PERMISSION_GRANTED) {
					if (grantResults[externalStorageIndex] == PackageManager.PERMISSION_DENIED) {
						// True when the user denied but may still be asked again, false after a
						// permanent denial; this chooses the message and whether OK or
						// go-to-settings is offered.
						final boolean isNeedPermissionAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						
						DialogParams builder = DialogFactory.newDialogParams(this);
						// Neither back nor an outside touch dismisses the dialog, so the user must
						// pick a button.
						builder.cancelable = false;
						builder.cancelOnTouchOutside = false;
						builder.title = getString(R.string.no_write_privileges);
						builder.message = getString(isNeedPermissionAgain ? R.string.need_write_permission : R.string.need_write_permission_desc);
						builder.negativeButtonListener = new PermissionCancelListener(this);
						builder.negativeButtonText = getString(R.string.cancel);
						builder.positiveButtonListener = new PermissionConfirmListener(this, isNeedPermissionAgain);
						builder.positiveButtonText = getString(isNeedPermissionAgain ? R.string.ok : R.string.goto_setting);
						builder.keyListener = new PermissionDialogKeyListener(this);
						com.lb.library.dialog.CommonDialog.show(this, builder);
					}
				} else {
					startMainActivity();
				}
			}
		}
	}

	private void startMainActivity() {

		CommonUtils.init(ActivityWelcome.this.getApplicationContext());
		com.lb.library.ActivityTracker.getInstance().markLaunched();
		Intent intent = new Intent(this, ActivityMain.class);
		Intent receiveIntent = getIntent();
		// Forwards the incoming data URI and MIME type so the main screen opens the same content.
		if(receiveIntent != null && receiveIntent.getData() != null){
			intent.setDataAndType(receiveIntent.getData(), receiveIntent.getType());
		}
		startActivity(intent);
		AndroidUtil.end(this);
	}


	@Override
	protected final int getLayoutId() {
		// -1 means there is no layout for this screen.
		return -1;
	}

	@Override
	protected final boolean isWelcomeSkipped() {
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Request code 2 rechecks storage on return: still missing ends this activity, granted
		// continues to the main screen.
		case 2:{
			if(androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				AndroidUtil.end(this);
			}else{
				startMainActivity();
			}
		}
		}
	}
}
