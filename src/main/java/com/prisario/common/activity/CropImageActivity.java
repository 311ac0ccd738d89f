/*
 * Runs an image crop screen and hands the outcome back to the caller as an activity result. It
 * reads the source image and crop options from the launch intent and loads the image
 * asynchronously into the crop view. Toolbar items rotate, flip or crop. Crop either finishes at
 * once when skipping is set or saves the cropped image to an output URI, and the crop view's
 * completion callback then calls finishWithResult. Crop view listeners are attached in onStart and
 * set to null in onStop.
 */
package com.prisario.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.browser.util.BrowserUtils;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.common.util.crop.CropImage;
import com.prisario.common.util.crop.CropImageOptions;
import com.prisario.common.util.crop.CropImageView;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import core.base.app.ui.ActivityConfig;
import theme.ThemeManager;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CropImageActivity extends WebBaseActivity
		implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener,
		Toolbar.OnMenuItemClickListener {

	private CropImageView cropView;
	private Toolbar toolbar;
	private CropImageOptions options;
	/**
	 * Set only in the data-URI launch form from an "output" extra. When present, createOutputUri
	 * returns it instead of building a file name.
	 */
	private Uri outputUri;

	@Override
	protected int getLayoutResId() {
		return 2131558430;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ActivityConfig.setEnabled(true);
		this.cropView = (CropImageView) findViewById(2131362044);
		// Two launch forms are accepted. In the first, the intent data is the image, default
		// options are used and an optional output URI comes from the extras. In the second, a
		// bundle extra carries both the source and the options.
		Uri source;
		if (getIntent().getData() != null) {
			source = getIntent().getData();
			options = new CropImageOptions();
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				outputUri = extras.getParcelable("output");
			}
		} else {
			Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
			source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
			options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
		}

		this.toolbar = (Toolbar) findViewById(2131362674);
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.toolbar.inflateMenu(com.prisario.browser.R.menu.menu7f0e0001);
		this.configureMenu(this.toolbar.getMenu());
		this.toolbar.setOnMenuItemClickListener(this);

		// The image loads only on a fresh start with a non-null, non-empty source, not when
		// savedInstanceState is present.
		if (savedInstanceState == null && source != null && !source.equals(Uri.EMPTY)) {
			this.cropView.setImageUriAsync(source);
		}

	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		ThemeManager.getInstance().applyToolbar(toolbar);
		this.updateMenuIcons();
	}

	/**
	 * Each icon is rebuilt from its vector resource and tinted with the theme icon color. The
	 * first two are skipped when their item is missing, since configureMenu may have removed them.
	 */
	private void updateMenuIcons() {
		Menu menu = this.toolbar.getMenu();
		MenuItem replaceItem = menu.findItem(2131362047);
		VectorDrawableCompat replaceDrawable = VectorDrawableCompat.create(this.getResources(),
				2131231182, this.getTheme());
		if (replaceDrawable != null && replaceItem != null) {
			replaceDrawable.setTint(ThemeManager.getInstance().getIconColor());
			replaceItem.setIcon(replaceDrawable);
		}
		MenuItem rotateItem = menu.findItem(2131362046);
		VectorDrawableCompat rotateDrawable = VectorDrawableCompat.create(this.getResources(),
				2131231181, this.getTheme());
		if (rotateDrawable != null && rotateItem != null) {
			rotateDrawable.setTint(ThemeManager.getInstance().getIconColor());
			rotateItem.setIcon(rotateDrawable);
		}
		MenuItem doneItem = menu.findItem(2131362045);
		VectorDrawableCompat doneDrawable = VectorDrawableCompat.create(this.getResources(),
				2131231183, this.getTheme());
		if (doneDrawable != null) {
			doneDrawable.setTint(ThemeManager.getInstance().getIconColor());
			doneItem.setIcon(doneDrawable);
		}
	}

	/**
	 * When rotation is off, item 2131362047 is removed, and when flipping is off, item 2131362046
	 * is removed. The crop item takes a custom title and icon when given, and an exception while
	 * loading the icon is printed and leaves the current icon.
	 */
	public void configureMenu(Menu menu) {
		if (!options.allowRotation) {
			menu.removeItem(2131362047);
		}
		if (!options.allowFlipping) {
			menu.removeItem(2131362046);
		}
		if (options.cropMenuTitle != null) {
			menu.findItem(2131362045).setTitle(options.cropMenuTitle);
		}

		try {
			if (options.cropMenuIcon != 0) {
				Drawable e = ContextCompat.getDrawable(this, options.cropMenuIcon);
				menu.findItem(2131362045).setIcon(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With skipCrop the screen finishes at once with no URI, no error and sample size 1. Otherwise
	 * getAvailableSpace must report more than 50000000; at or below that, a toast appears and
	 * nothing is saved. The save is asynchronous and reports back through onCropComplete.
	 */
	protected void cropImage() {
		if (this.options.skipCrop) {
			this.finishWithResult((Uri) null, (Exception) null, 1);
		} else {
			// too little free storage left to write the cropped image
			if (BrowserUtils.getAvailableSpace() <= 50000000L) {
				ToastUtil.showToast(this, com.prisario.browser.R.string.string7f110208);
				return;
			}

			Uri outputUri = this.createOutputUri();
			this.cropView.saveCroppedImageAsync(outputUri, this.options.outputFormat, this.options.outputQuality,
					this.options.outputWidth, this.options.outputHeight, this.options.outputSizeOption);
		}

	}

	/**
	 * A caller-given output URI wins. Otherwise the extension follows the format (JPEG gives .jpg,
	 * PNG gives .png, anything else gives .webp), and the name follows IMG_yyyyMMdd_HHmmss in the
	 * default locale, placed in options.outputDir.
	 */
	protected Uri createOutputUri() {
		if (this.outputUri != null) {
			return this.outputUri;
		}
		String ext = "";
		if (this.options.outputFormat == Bitmap.CompressFormat.JPEG) {
			ext = ".jpg";
		} else if (this.options.outputFormat == Bitmap.CompressFormat.PNG) {
			ext = ".png";
		} else {
			ext = ".webp";
		}
		String fileName = (new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()))
				.format(new Date(System.currentTimeMillis()))
				+ ext;
		return Uri.fromFile(new File(this.options.outputDir, fileName));
	}

	/**
	 * The result combines the source URI, output URI and error with the crop points, rectangles
	 * and rotation read from the crop view at this moment, plus the sample size. The launch
	 * intent's extras are copied in so the caller gets them back.
	 */
	protected Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {
		CropImage.ActivityResult result = new CropImage.ActivityResult(this.cropView.getImageUri(),
				uri, error, this.cropView.getCropPoints(),
				this.cropView.getCropRect(), this.cropView.getRotatedDegrees(),
				this.cropView.getWholeImageRect(), sampleSize);
		Intent intent = new Intent();
		intent.putExtras(this.getIntent());
		intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
		return intent;
	}

	/**
	 * Result code -1 (RESULT_OK) is used when no error is given and 204 when one is. Both carry
	 * the same result intent.
	 */
	protected void finishWithResult(Uri uri, Exception error, int sampleSize) {
		if (error == null) {
			this.setResult(-1, this.buildResultIntent(uri, error, sampleSize));
		} else {
			this.setResult(204, this.buildResultIntent(uri, error, sampleSize));
		}
		AndroidUtil.end(this);
	}

	/**
	 * Result code 0 is RESULT_CANCELED and carries no data.
	 */
	protected void cancelCrop() {
		this.setResult(0);
		AndroidUtil.end(this);
	}

	/**
	 * After a successful load, the optional initial crop rectangle is applied; a rotation is
	 * applied only when it is 0 or more, since -1 or below means none. A load error finishes the
	 * screen with that error and sample size 1.
	 */
	@Override
	public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
		if (error == null) {
			if (this.options.initialCropRect != null) {
				this.cropView.setCropRect(this.options.initialCropRect);
			}
			if (this.options.initialRotation > -1) {
				this.cropView.setRotatedDegrees(this.options.initialRotation);
			}
		} else {
			this.finishWithResult((Uri) null, error, 1);
		}

	}

	@Override
	public void onCropComplete(CropImageView view, CropImageView.CropResult result) {
		this.finishWithResult(result.getUri(), result.getError(), result.getSampleSize());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.cancelCrop();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		// The crop item saves, the other two rotate by options.rotationDegrees or flip, and
		// 16908332 (android.R.id.home) cancels. Every click reports as handled.
		if (id == 2131362045) {
			this.cropImage();
		} else if (id == 2131362047) {
			this.cropView.rotateImage(this.options.rotationDegrees);
		} else if (id == 2131362046) {
			this.cropView.flipImage();
		} else if (id == 16908332) {
			this.cancelCrop();
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (this.cropView != null) {
			this.cropView.setOnSetImageUriCompleteListener(this);
			this.cropView.setOnCropImageCompleteListener(this);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (this.cropView != null) {
			this.cropView.setOnSetImageUriCompleteListener((CropImageView.OnSetImageUriCompleteListener) null);
			this.cropView.setOnCropImageCompleteListener((CropImageView.OnCropImageCompleteListener) null);
		}

	}
}
