/*
 * Shows the chosen media in a horizontal preview strip above two grids of apps that accept a send
 * intent, and sends the selection to the tapped app. The static starters hand the image list and
 * selector over through BundleUtil, and initData reads them back. snapshotQueryMode fixes the
 * query mode and bumps a generation number. The executor then runs run(), which queries, sorts and
 * splits the targets and posts them to onDataReady, where results from an older generation are
 * dropped. Tapping a preview item toggles its selection and may start a new query. Tapping an app
 * builds URIs off the UI thread and then sends them, and any activity result closes this screen
 * with RESULT_OK.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.MediaUriUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ShareTarget;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ScaleAnimImageView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.recyclerview.layoutmanager.ScrollToCenterLayoutManager;
import com.prisario.gallery.view.square.SquareFrameLayout;
import com.prisario.gallery.view.square.SquareSizerFactory;
import com.lb.library.AndroidUtil;

import app.gallery.adapter.BaseGalleryAdapter;
import app.gallery.adapter.BaseGalleryAdapter.BaseGalleryViewHolder;
import app.gallery.album.SelectionManager;
import app.data.ImageDatabase;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import concurrent.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.RegionUtil;
import util.ScreenUtils;
import app.util2.DensityUtils;
import util.ToastUtils;
import util.BundleUtil;

/**
 * Implements Runnable so the executor can run the target query; run reads queryMode and
 * queryGeneration, which only the UI thread writes.
 */
public class ShareActivity extends BaseActivity implements Runnable {

	private RecyclerView previewView, leftList, rightList;
	private SelectionManager selector;
	private List<ImageEntity> images;
	private GridLayoutManager leftManager, rightManager;
	private LinearLayoutManager previewManager;
	private ImageAdapter topAdapter;
	private TargetAdapter leftAdapter, rightAdapter;
	private TextView countText;
	/**
	 * Selected-item count as of the last updateCount; snapshotQueryMode and sendIntent read it to
	 * choose between single and multiple send.
	 */
	private int count;
	/**
	 * Number of non-empty target lists seen by applyResults; when it changes, every preview item
	 * is rebound.
	 */
	private int lastItemTotal;
	// Set on the UI thread before each target query: 0 several items, 1 one image, 2 one video.
	private volatile int queryMode;
	/**
	 * Incremented for each new query; results tagged with an older value are discarded in
	 * onDataReady, so only the latest query reaches the adapters.
	 */
	private volatile int queryGeneration;

	/** Shares the current image of a preview: without a selector, only it is selected. */
	public static void start(BaseActivity activity, List<ImageEntity> images, SelectionManager selector, ImageEntity current) {
		// With no selector, builds one over all images with only current selected, or nothing
		// selected when current is null.
		if (selector == null) {
			selector = new SelectionManager();
			selector.setImages(images);
			if (current != null) {
				selector.setSelected(current, true);
			}
		}
		start(activity, images, selector);
	}

	public static void start(BaseActivity activity, List<ImageEntity> images, SelectionManager selector) {
		if (selector == null) {
			selector = new SelectionManager();
			selector.setImages(images);
		}
		// More than 150 selected items shows a toast and opens nothing; the data goes through
		// BundleUtil under keys that initData reads back.
		if (selector.getSelectedImages().size() > 150) {
			ToastUtils.show(activity, StringIds2.share_limit_exceeded);
			return;
		}
		Intent intent = new Intent(activity, ShareActivity.class);
		BundleUtil.put("share_data", images);
		BundleUtil.put("share_selector", selector);
		activity.startActivityForResult(intent, 0x06);
	}

	public static void launch(BaseActivity activity, List<ImageEntity> images, SelectionManager selector,
			ImageEntity selected) {
		// Unlike start, this path has no 150-item limit and opens the activity without requesting
		// a result.
		if (selector == null) {
			selector = new SelectionManager();
			selector.setImages(images);
			selector.select(selected, true);
		}

		Intent intent = new Intent(activity, ShareActivity.class);
		BundleUtil.put("share_data", images);
		BundleUtil.put("share_selector", selector);
		activity.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return StringIds.activity_share;
	}

	@Override
	protected void bindView(View view, Bundle savedInstanceState) {
		initViews();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code, including the target app's return, so every result closes
		// this screen as RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void run() {
		// The generation is read before the slow query so the lists carry the generation they were
		// built for; a newer query started meanwhile makes them stale.
		final int generation = queryGeneration;
		List<ShareTarget> shareItems = queryShareTargets();
		final ShareLists lists = new ShareLists();
		lists.generation = generation;
		splitTargets(shareItems, lists.primary, lists.secondary);
		runOnUiThread(() -> onDataReady(lists));
	}

	private void splitTargets(List<ShareTarget> items, List<ShareTarget> top, List<ShareTarget> extras) {
		int itemCount = items == null ? 0 : items.size();

		if (items == null || items.isEmpty()) {
			return;
		}

		if (fitsOnScreen(itemCount)) {
			top.addAll(items);
		} else {
			// Example: screen 1080 px with 80 dp = 240 px gives scoreCount 4; with 10 targets (10
			// ≥ 8) every odd index goes to extras, splitting 5 and 5.
			int scoreCount = ScreenUtils.getScreenWidth(this) / DensityUtils.dpToPx(this, 80.0f);
			int boundary = items.size() - scoreCount;
			// Odd positions go to the second row while it still has room
			for (int i = 0; i < itemCount; i++) {
				// With fewer than 2×scoreCount targets, only odd indices below 2×(n−scoreCount)
				// move down, leaving exactly scoreCount on top; e.g. 6 targets, boundary 2,
				// indices 1 and 3 go to extras and 0,2,4,5 stay.
				boolean extraSlot = (i % 2 != 0)
						&& ((itemCount >= scoreCount * 2) || (i < boundary * 2));
				if (extraSlot) {
					extras.add(items.get(i));
				} else {
					top.add(items.get(i));
				}
			}
		}
	}

	private void updateCount() {
		// A new query is needed only when the count crosses between one and not one, because the
		// intent used for querying depends on that alone.
		if (count != 1 && selector.getSelectedImages().size() == 1
				|| count == 1 && selector.getSelectedImages().size() != 1) {
			// count must be updated before snapshotQueryMode, which reads it.
			count = selector.getSelectedImages().size();
			snapshotQueryMode();
			ThreadPools.getPrimaryExecutor().execute(this);
		}
		countText.setText(getString(StringIds2.share_selected_count, count = selector.getSelectedImages().size()));
	}

	private void snapshotQueryMode() {
		// For a single item, the first selected entry decides image or video; any other count uses
		// the multiple-send mode.
		queryMode = count != 1 ? 0 : (selector.getSelectedImages().get(0).isImage() ? 1 : 2);
		queryGeneration++;
	}

	private void applyResults(ShareLists lists) {
		int itemTotal = 0;
		// Fill first target list
		if (lists.primary != null) {
			// Span count equals the list size so each grid lays out all its targets in one row; it
			// is kept at least 1 because GridLayoutManager rejects smaller span counts.
			leftManager.setSpanCount(Math.max(lists.primary.size(), 1));
			leftAdapter.setTargets(lists.primary);

			if (leftAdapter.getItemCount() > 0) {
				itemTotal++;
			}
		}

		// Fill second target list
		if (lists.secondary != null) {
			rightManager.setSpanCount(Math.max(lists.secondary.size(), 1));
			rightAdapter.setTargets(lists.secondary);
			if (rightAdapter.getItemCount() > 0) {
				itemTotal++;
			}
		}

		// Set up or refresh image adapter
		if (topAdapter == null) {
			topAdapter = new ImageAdapter();
			previewView.setAdapter(topAdapter);
			// Posted so the preview has its laid-out height, which calcRatio divides by.
			previewView.post(this::scrollToSelected);
		} else if (itemTotal != lastItemTotal) {
			// Rebinding makes each item recompute its size from the current preview height.
			topAdapter.notifyItemRangeChanged(0, images.size());
			lastItemTotal = itemTotal;
		}

		// Scroll the target bar to its right end
		if (RegionUtil.isChineseRegion(this)) {
			final HorizontalScrollView scroller = findViewById(IdRes.share_app_scroll);
			// Hidden until the posted scroll to the right end has run, then shown, so the jump
			// from the left edge is not visible.
			scroller.setAlpha(0);
			scroller.post(() -> {
				scroller.fullScroll(View.FOCUS_RIGHT);
				scroller.setAlpha(1);
			});
		}
	}

	private float calcRatio(ImageEntity image) {
		// Item width-to-height ratio, clamped between 15% and 80% of screen width relative to
		// preview height. Example: width 1080 and height 400 allow 0.405 to 2.16, so a 4000×1000
		// image gets 2.16; missing sizes give 0.75, which is only capped by the maximum.
		float maxFraction = (ScreenUtils.getScreenWidth(this) * 0.80f / previewView.getHeight());
		float minFraction = (ScreenUtils.getScreenWidth(this) * 0.15f / previewView.getHeight());
		float aspect = (image == null || image.getHeight() == 0 || image.getWidth() == 0) ? 0.75f
				: Math.max(minFraction, (float) image.getWidth() / image.getHeight());
		return Math.min(aspect, maxFraction);
	}

	private List<ShareTarget> queryShareTargets() {
		List<ShareTarget> shareItems = new ArrayList<>();
		Intent queryIntent = new Intent();
		// Read once into a local so the whole query uses one mode even if the UI thread changes
		// it.
		final int mode = queryMode;
		if (mode != 0) {
			queryIntent.setAction(Intent.ACTION_SEND);
			if (mode == 1) {
				queryIntent.setType("image/*");
			} else {
				queryIntent.setType("video/*");
			}
		} else {
			queryIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			queryIntent.setType("image/*");
		}
		queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> matchingApps = getPackageManager().queryIntentActivities(queryIntent, 0);
		final PackageManager pm = getPackageManager();
		for (ResolveInfo resolve : matchingApps) {
			ShareTarget item = new ShareTarget();
			item.setLabel(resolve.loadLabel(pm).toString());
			item.setPackageName(resolve.activityInfo.packageName);
			item.setClassName(resolve.activityInfo.name);
			item.setIcon(resolve.loadIcon(pm));
			// Only exported activities are kept: sendIntent names the component explicitly, and
			// another app's unexported activity cannot be started.
			if (resolve.activityInfo.exported) {
				shareItems.add(item);
			}
		}
		List<ShareTarget> usages = ImageDatabase.getInstance().getAppUsages();
		for (ShareTarget item : shareItems) {
			for (ShareTarget usage : usages) {
				// Matched by package name, so when several usage rows share a package, the last
				// one wins; targets without a record keep their defaults.
				if (item.getPackageName().equals(usage.getPackageName())) {
					item.setUsage(usage.getUsage());
					item.setLastUsed(usage.getLastUsed());
				}
			}
		}
		// Collections.sort is stable, so after the second sort targets are ordered by lastUsed
		// descending, with ties left in usage-descending order.
		Collections.sort(shareItems, (a, b) -> {
            if (a.getUsage() < b.getUsage()) {
                return 1;
            } else if (a.getUsage() > b.getUsage()) {
                return -1;
            }
            return 0;
        });

		Collections.sort(shareItems, (a, b) -> {
            if (a.getLastUsed() == b.getLastUsed()) {
                return 0;
            }
            return (a.getLastUsed() < b.getLastUsed()) ? 1 : -1;
        });
		return shareItems;
	}

	private void initData() {
		images = (List<ImageEntity>) BundleUtil.get("share_data", false);
		selector = (SelectionManager) BundleUtil.get("share_selector", false);
		// Without both objects, the activity ends before any adapter or layout manager is created.
		if (images == null || selector == null) {
			AndroidUtil.end(this);
			return;
		}
		count = selector.getSelectedImages().size();
		countText.setText(getString(StringIds2.share_selected_count, count));

		leftManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
		rightManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);

		leftList.setLayoutManager(leftManager);
		rightList.setLayoutManager(rightManager);

		leftAdapter = new TargetAdapter();
		rightAdapter = new TargetAdapter();
		leftList.setAdapter(leftAdapter);
		rightList.setAdapter(rightAdapter);
		snapshotQueryMode();
		ThreadPools.getPrimaryExecutor().execute(this);
	}

	private void initViews() {
		previewView = findViewById(IdRes.share_image_list);
		// Kept invisible until scrollToSelected has placed the current image, so the strip is
		// never shown at its start first.
		previewView.setVisibility(View.INVISIBLE);
		previewManager = new ScrollToCenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		previewView.setLayoutManager(previewManager);
		previewView.addItemDecoration(new SpacingDecoration(0, 6));

		leftList = findViewById(IdRes.share_app_list_first);
		rightList = findViewById(IdRes.share_app_list_second);

		countText = findViewById(IdRes.share_count);
		findViewById(IdRes.share_back).setOnClickListener(this::onBackClick);
	}

	private boolean fitsOnScreen(int targetCount) {
		// Tablets always keep every target in the first row; otherwise, e.g. 4 targets × 240 px =
		// 960 < 1080 fit, but 5 do not.
		return ScreenUtils.isTablet(this)
				|| targetCount * DensityUtils.dpToPx(this, 80.0f) < ScreenUtils.getScreenWidth(this);
	}

	private void scrollToSelected() {
		ImageEntity current = selector.getCurrentImage();
		float ratio = calcRatio(current);
		// Uses the same ratio as bind, so the offset centres the current item; e.g. width 1080 and
		// item 300 give offset 390.
		int itemWidth = (int) (previewView.getHeight() * ratio);
		int offset = (ScreenUtils.getScreenWidth(this) - itemWidth) / 2;
		previewManager.scrollToPositionWithOffset(images.indexOf(current), offset);
		previewView.setVisibility(View.VISIBLE);
	}

	private void onBackClick(View view) {
		onBackPressed();
	}

	private void onDataReady(ShareLists lists) {
		if (lists.generation != queryGeneration) {
			return;
		}
		applyResults(lists);
	}

	/**
	 * Carries both lists and their generation from the executor thread to the UI thread.
	 */
	private static class ShareLists {
		List<ShareTarget> primary = new ArrayList<>();
		List<ShareTarget> secondary = new ArrayList<>();
		int generation;
	}

	private class ImageAdapter extends BaseGalleryAdapter {
		@Override
		public BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
			return new ImageViewHolder(
					getLayoutInflater().inflate(StringIds.item_share_image, parent, false));
		}

		@Override
		public void bindItemHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
			ImageViewHolder imageHolder = (ImageViewHolder) holder;
			imageHolder.bind(images.get(position));
		}

		@Override
		protected int getDataCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public void onViewRecycled(BaseGalleryViewHolder holder) {
			if (holder instanceof ImageViewHolder) {
				ImageViewHolder imageHolder = (ImageViewHolder) holder;
				// Cancels the pending thumbnail load so a late image does not land in a reused
				// view.
				ImageLoader.cancelImage(ShareActivity.this, imageHolder.image);
			}
		}
	}

	private class ImageViewHolder extends BaseGalleryViewHolder implements View.OnClickListener {
		private final SquareFrameLayout frame;
		private final ScaleAnimImageView image;
		private final ImageView badge;
		private final ColorImageView checkView;
		private ImageEntity entity;

		ImageViewHolder(View itemView) {
			super(itemView);
			frame = itemView.findViewById(IdRes.share_image_frame);
			image = itemView.findViewById(IdRes.share_image);
			checkView = itemView.findViewById(IdRes.share_image_check);
			checkView.setBackgroundView(itemView.findViewById(IdRes.share_image_check_bg));
			badge = itemView.findViewById(IdRes.share_image_video);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The new state is taken from the check view, then pushed to the selector; updateCount
			// may then start a new target query.
			boolean selected = !checkView.isSelected();
			selector.select(entity, selected);
			checkView.setSelected(selected);
			image.startScale(frame, selected, true);
			updateCount();

			int position = getAdapterPosition();
			// getAdapterPosition is negative while the holder is being removed, so the scroll is
			// skipped then.
			if (position < 0 || position >= images.size()) {
				return;
			}
			previewView.smoothScrollToPosition(position);
		}

		void bind(ImageEntity item) {
			entity = item;
			float ratio = calcRatio(entity);
			// The frame takes its shape from the same clamped ratio used for centring.
			frame.setSquare(SquareSizerFactory.create(1, ratio));
			boolean selected = selector.isSelected(entity);
			checkView.setSelected(selected);
			image.startScale(frame, selected, false);
			badge.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
			ImageLoader.loadSizedThumbnail(ShareActivity.this, entity, image);
		}
	}

	private class TargetAdapter extends RecyclerView.Adapter<TargetViewHolder> {
		private List<ShareTarget> targets = new ArrayList<>();

		@Override
		public int getItemCount() {
			return targets != null ? targets.size() : 0;
		}

		@Override
		public void onBindViewHolder(TargetViewHolder holder, int position) {
			holder.bind(targets.get(position));
		}

		@Override
		public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TargetViewHolder(
					getLayoutInflater().inflate(StringIds.item_share_app, parent, false));
		}

		public void setTargets(List<ShareTarget> targets) {
			// Replaces the list reference and redraws everything; a null list shows as empty
			// through getItemCount.
			this.targets = targets;
			notifyDataSetChanged();
		}
	}

	private class TargetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ShareTarget target;
		private final ImageView icon;
		private final TextView label;

		TargetViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(IdRes.share_app_icon);
			label = itemView.findViewById(IdRes.share_app_name);
			itemView.setOnClickListener(this);
		}

		private void sendWithImages(ArrayList shareUris) {
			sendIntent(shareUris);
		}

		/**
		 * Runs on the executor: usage is recorded and URIs are built off the UI thread, then the
		 * send is posted back.
		 */
		private void prepareAndSend(List images) {
			ImageDatabase.getInstance().recordAppUsage(target);
			ArrayList shareUris = MediaUriUtils.getImageUris(ShareActivity.this, images);
			runOnUiThread(() -> sendWithImages(shareUris));
		}

		private void sendIntent(ArrayList<Uri> uris) {
			Intent sendIntent = new Intent();
			sendIntent.setComponent(new ComponentName(target.getPackageName(), target.getClassName()));
			if (count == 1) {
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				if (selector.getSelectedImages().get(0).isImage()) {
					sendIntent.setType("image/*");
				} else {
					sendIntent.setType("video/*");
				}
			} else {
				sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
				sendIntent.setType("image/*");
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// From Android N on, the target is granted read and write access to the content
				// URIs it receives.
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(sendIntent, 0x7E2);
		}

		@Override
		public void onClick(View v) {
			if (selector.getSelectedImages().isEmpty()) {
				ToastUtils.show(ShareActivity.this, StringIds2.share_none_selected);
				return;
			}
			if (selector.getSelectedImages().size() > 150) {
				ToastUtils.show(ShareActivity.this, StringIds2.share_limit_exceeded);
				return;
			}
			try {
				// The selection is copied so toggles made while URIs are built do not change what
				// is sent.
				List images = new ArrayList(selector.getSelectedImages());
				ThreadPools.getPrimaryExecutor().execute(() -> prepareAndSend(images));
			} catch (Exception ignored) {
			}
		}

		void bind(ShareTarget item) {
			icon.setImageDrawable(item.getIcon());
			label.setText(item.getLabel());
			target = item;
		}
	}

}
