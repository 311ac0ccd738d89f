/*
 * Runs a mirror-effect editor over the host activity's current bitmap, with one tab page per entry
 * in the launcher config's mirror menu: a 2D page, a 3D page, or both. Each page lists MirrorItems
 * in a horizontal RecyclerView. Tapping an item stores it as that page's selection and calls
 * showPreview. showPreview either shows the plain preview image or sets the item on MirrorView,
 * loading any overlay bitmap on the IO executor first, and then refreshes the checked marks on
 * every page. Switching pages re-runs showPreview with that page's stored selection. Confirm
 * renders the mirror at the configured output size off the UI thread, hands the result to the
 * activity and closes; cancel only closes.
 */
package doodle.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.mirror.MirrorView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.adapter.MirrorPagerAdapter;
import base.BaseFragment;
import base.BasePanel;
import app.bridge.PhotoEditorLauncher;
import app.concurrent.ThreadPools;
import decoration.GridSpacingDecoration;
import indicator.TabIndicator;
import manager.MirrorManager;
import menu.MenuEntry;
import model.MirrorItem;
import model.MirrorType;
import helper.SettingsManager;
import app.glide.RoundCornerTransform;
import common.ViewBitmaps;
import app.util2.DensityUtils;

/**
 * Mirror fragment.
 */
public class MirrorFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Activity.
	 */
	private PhotoEditorActivity activity;

	/**
	 * 原始图像
	 */
	private Bitmap bitmap;

	/**
	 * 镜像画板
	 */
	private MirrorView mirrorView;

	/**
	 * 原图预览
	 */
	private ImageView previewImage;

	/**
	 * 标签
	 */
	private ExtendTabLayout tabLayout;

	/**
	 * 标签标题
	 */
	private List<String> tabTitles;

	/**
	 * 用于展示2D和3D的页面
	 */
	private NoScrollViewPager viewPager;

	/**
	 * 2D分页
	 */
	private Mirror2DPage twoDPage;

	/**
	 * 3D分页
	 */
	private Mirror3DPage threeDPage;

	/**
	 * 当前选中分页
	 */
	private BasePanel currentPage;
	
	/**
	 * 选中的2D镜像项
	 */
	private MirrorItem selectedTwoDItem;

	/**
	 * 选中的3D镜像项
	 */
	private MirrorItem selectedThreeDItem;

	/**
	 * 选中的前景
	 */
	private Drawable checkedForeground;

	/**
	 * Panels in menu-entry order; their indexes match the ViewPager positions, and showPreview
	 * refreshes every one of them.
	 */
	private List<BasePanel> pages;

	/**
	 * 布局id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.sticker_fragment_mirror;
	}

	/**
	 * Reads the activity field, so onAttach must have run first; the pages' constructors also set
	 * the two selected-item fields before any preview is shown.
	 */
	@Override
	protected void setupContent(final View root, LayoutInflater inflater, Bundle savedInstanceState) {
		// 拦截触摸事件
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch that reaches the root, so events are not
				// passed on to views behind the fragment.
				return true;
			}
		});

		// 取消按钮点击事件
		root.findViewById(R.id.menu_item_cancel).setOnClickListener(this);

		// 确认按钮点击事件
		root.findViewById(R.id.menu_item_confirm).setOnClickListener(this);

		mirrorView = root.findViewById(R.id.mirror_view);
		previewImage = root.findViewById(R.id.preview_image);
		// The same bitmap feeds MirrorView for mirror items and the plain preview shown for type-0
		// items.
		bitmap = activity.getCurrentBitmap();
		mirrorView.setBitmap(bitmap);
		previewImage.setImageBitmap(bitmap);

		// One drawable, shared by every view holder on both pages, marks the checked item.
		checkedForeground = ContextCompat.getDrawable(activity, R.drawable.ic_mirror_check);

		pages = new ArrayList<>();
		tabTitles = new ArrayList<>();
		// Entry type 0 adds the 2D page and type 1 adds the 3D page; entries of any other type add
		// no page.
		for (MenuEntry entry : PhotoEditorLauncher.getConfig().getMirrorMenu().getEntries()) {
			if (entry.getType() == 0) {
				// 2D镜像
				twoDPage = new Mirror2DPage(activity);
				pages.add(twoDPage);
			} else if (entry.getType() == 1) {
				// 3D镜像
				threeDPage = new Mirror3DPage(activity);
				pages.add(threeDPage);
			}

			tabTitles.add(activity.getString(entry.getTitleRes()));
		}

		// 标签布局
		tabLayout = root.findViewById(R.id.tabs);
		// Each tab gets a custom view inflated from the layout, with its text taken from tabTitles
		// at the same position.
		tabLayout.setTabConfigurationStrategy(new ExtendTabLayout.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(TabLayout.Tab tab, int position) {
				View tabView = LayoutInflater.from(activity).inflate(R.layout.item_gradient_layout_tab_text_sticker_mirror, tab.view,
						false);
				TextView text = tabView.findViewById(R.id.layout_tab_text);
				text.setText(tabTitles.get(position));
				tab.setCustomView(tabView);
			}
		});
		tabLayout.setSelectedTabIndicator(new TabIndicator(activity, DensityUtils.dp2px(activity, 60),
				DensityUtils.dp2px(activity, 2)));
		// With a single page there is nothing to switch, so the tab strip is hidden.
		tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
		
		viewPager = root.findViewById(R.id.view_pager);
		MirrorPagerAdapter adapter = new MirrorPagerAdapter(activity, pages, tabTitles);
		viewPager.setAdapter(adapter);
		viewPager.setScrollable(false);
		viewPager.setAnimation(false);

		// 绑定ViewPager
		tabLayout.setupWithViewPager(viewPager);
		ViewBitmaps.setupTabLayout(tabLayout);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// currentPage is later read by confirm and by the overlay-load callback to decide
				// which selection is live.
				currentPage = pages.get(position);
				if (currentPage instanceof Mirror2DPage) {
					showPreview(selectedTwoDItem);
				} else if (currentPage instanceof Mirror3DPage) {
					showPreview(selectedThreeDItem);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Requires at least one page, or get(0) throws.
		currentPage = pages.get(0);

		// 绘制完成后显示
		mirrorView.post(new Runnable() {
			@Override
			public void run() {
				// This runs from the view's message queue after setupContent has returned, and
				// shows the first page's default selection.
				if (currentPage instanceof Mirror2DPage) {
					showPreview(selectedTwoDItem);
				} else if (currentPage instanceof Mirror3DPage) {
					showPreview(selectedThreeDItem);
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Every other member uses this field; the cast throws if the host is not a
		// PhotoEditorActivity.
		activity = (PhotoEditorActivity) context;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.menu_item_cancel) {
			closeFragment();
		} else if (id == R.id.menu_item_confirm) {
			// A type-0 selection on the visible page means no mirror, so the fragment closes and
			// leaves the activity's bitmap unchanged.
			if (currentPage instanceof Mirror2DPage && selectedTwoDItem.getType() == 0) {
				closeFragment();
				return;
			} else if (currentPage instanceof Mirror3DPage && selectedThreeDItem.getType() == 0) {
				closeFragment();
				return;
			}

			// Progress stays shown until the UI-thread callback below hides it, after the render
			// has finished.
			activity.showProgress(true);

			ThreadPools.getIoExecutor().execute(new Runnable() {
				@Override
				public void run() {
					int maxSize = SettingsManager.getInstance().getOutputSize();
					// Scales from the view's on-screen size so the longer side becomes maxSize; e.g.
					// maxSize 2048 on a 1024x512 view gives scale 2 and a 2048x1024 output, keeping
					// the aspect ratio.
					float scale = (float) maxSize / Math.max(mirrorView.getWidth(), mirrorView.getHeight());

					// Sizes are rounded from the scaled view size. For example, maxSize 2048 on a
					// 1000x750 view gives scale 2.048 and a 2048x1536 bitmap.
					final Bitmap result = mirrorView.createMirrorBitmap(scale, scale,
							Math.round(mirrorView.getWidth() * scale), Math.round(mirrorView.getHeight() * scale));

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showProgress(false);
							// The rendered bitmap replaces the activity's current one before the
							// fragment closes.
							activity.setCurrentBitmap(result);
							closeFragment();
						}
					});
				}
			});
		}
	}

	/**
	 * Builds the 2D list with an extra item at index 0. Constructing it sets the outer
	 * selectedTwoDItem to index 1, the first mirror from the manager.
	 */
	private class Mirror2DPage extends BasePanel {
		/**
		 * 适配器
		 */
		private final Mirror2DAdapter adapter;

		public Mirror2DPage(AppCompatActivity activity) {
			super(activity);

			contentView = activity.getLayoutInflater().inflate(R.layout.sticker_panel_fragment_mirror, null);

			// Copying into a new list lets the extra item be inserted without changing the list
			// the manager returned.
			List<MirrorItem> datas = new ArrayList<>(MirrorManager.getInstance().getMirrors(MirrorType.TWO_D));
			MirrorItem none = new MirrorItem();
			none.setName("");
			datas.add(0, none);
			// Requires at least one 2D mirror, or index 1 is out of range.
			selectedTwoDItem = datas.get(1);

			RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
			int spacing = DensityUtils.dp2px(activity, 4);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
			recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, true, false, spacing, spacing));
			adapter = new Mirror2DAdapter(activity, datas);
			recyclerView.setAdapter(adapter);
		}

		/**
		 * Called from showPreview for each page; it only redraws the checked marks, through the
		 * payload path.
		 */
		@Override
		public void refreshAdapter() {
			adapter.notifyChecked();
		}
	}

	/**
	 * Mirrors Mirror2DPage for 3D items and sets selectedThreeDItem to the first 3D mirror, which
	 * again requires at least one.
	 */
	private class Mirror3DPage extends BasePanel {
		/**
		 * 适配器
		 */
		private final Mirror3DAdapter adapter;

		public Mirror3DPage(AppCompatActivity activity) {
			super(activity);

			contentView = activity.getLayoutInflater().inflate(R.layout.sticker_panel_fragment_mirror, null);

			List<MirrorItem> datas = new ArrayList<>(MirrorManager.getInstance().getMirrors(MirrorType.THREE_D));
			MirrorItem none = new MirrorItem();
			none.setName("");
			datas.add(0, none);
			selectedThreeDItem = datas.get(1);

			RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
			int spacing = DensityUtils.dp2px(activity, 4);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
			recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, true, false, spacing, spacing));
			adapter = new Mirror3DAdapter(activity, datas);
			recyclerView.setAdapter(adapter);
		}

		@Override
		public void refreshAdapter() {
			adapter.notifyChecked();
		}
	}

	/**
	 * Type 0 hides MirrorView and shows the unmodified bitmap. Any other type shows MirrorView and
	 * sets the item on it, either directly or after an overlay load.
	 */
	public void showPreview(final MirrorItem item) {
		if (item.getType() == 0) {
			mirrorView.setVisibility(View.GONE);
			previewImage.setVisibility(View.VISIBLE);
		} else {
			// With no overlay path, the mirror is set right away with a null overlay bitmap.
			if (item.getOverlayPath() == null) {
				// 显示画板
				mirrorView.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.GONE);
				mirrorView.setMirror(null, item);
			} else {
				// 异步加载图片后显示画板
				mirrorView.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.GONE);

				// Glide's submit().get() blocks until the image is decoded, so it runs on the IO
				// executor rather than the UI thread.
				ThreadPools.getIoExecutor().execute(new Runnable() {
					@Override
					public void run() {
						try {
							Bitmap localBitmap = Glide.with(activity).asBitmap().load(item.getOverlayPath()).submit().get();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// If the user picked another item or switched pages while the
									// load was running, this item no longer equals the live
									// selection and the bitmap is dropped.
									MirrorItem current = currentPage instanceof Mirror2DPage ? selectedTwoDItem : selectedThreeDItem;
									if (item.equals(current)) {
										mirrorView.setMirror(localBitmap, item);
									}
								}
							});
						} catch (ExecutionException e) {
							// On failure the error is only printed, and MirrorView keeps whatever
							// mirror it last had.
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		// 刷新适配器
		for (BasePanel page : pages) {
			page.refreshAdapter();
		}
	}

	/**
	 * View holder for the 2D list; it reads and writes the outer selectedTwoDItem.
	 */
	private class Mirror2DViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * 图标
		 */
		private ImageView imageView;

		/**
		 * 标题
		 */
		private TextView titleView;

		/**
		 * 选中前景
		 */
		private FrameLayout frameLayout;

		/**
		 * 镜像信息
		 */
		private MirrorItem item;

		public Mirror2DViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.image_view);
			frameLayout = itemView.findViewById(R.id.layout_frame);
			titleView = itemView.findViewById(R.id.text_view);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Tapping the already-selected item does nothing, so the overlay is not reloaded.
			if (selectedTwoDItem.equals(item)) {
				return;
			}

			selectedTwoDItem = item;
			showPreview(selectedTwoDItem);
		}

		public void bind(MirrorItem item) {
			this.item = item;

			// Items of type 0 get the none icon and label instead of a thumbnail.
			if (item.getType() == 0) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.ic_sticker_mirror_none);
				titleView.setText(activity.getText(R.string.label_none));
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Thumbnails are cropped and given 5dp rounded corners.
				RequestOptions crossOptions = (new RequestOptions()).transform(new RoundCornerTransform(DensityUtils.dp2px(activity, 5)));
				long length = 0;
				try {
					// The file length becomes part of Glide's cache key, so a thumbnail file whose
					// size changes is loaded again rather than served from cache. If File throws,
					// the length stays 0.
					length = new File((item).getThumbPath()).length();
				} catch (Exception e) {
				}

				Glide.with(activity).load((item).getThumbPath()).signature(new ObjectKey(length)).apply(crossOptions)
						.into(imageView);

				titleView.setText(item.getName());
			}

			updateSelection();
		}

		/**
		 * Only toggles the foreground, so the payload rebind can call it without reloading the
		 * thumbnail.
		 */
		public void updateSelection() {
			if (selectedTwoDItem.equals(item)) {
				frameLayout.setForeground(checkedForeground);
			} else {
				frameLayout.setForeground(null);
			}
		}
	}

	private class Mirror2DAdapter extends RecyclerView.Adapter<Mirror2DViewHolder> {
		/**
		 * 数据列表
		 */
		private List<MirrorItem> items;

		/**
		 * 渲染器
		 */
		private LayoutInflater inflater;

		public Mirror2DAdapter(Activity activity, List<MirrorItem> items) {
			this.items = items;
			this.inflater = activity.getLayoutInflater();
		}

		private void notifyChecked() {
			// The non-null "check" payload routes each rebind into the three-argument
			// onBindViewHolder, which only updates selection.
			notifyItemRangeChanged(0, getItemCount(), "check");
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty, so notifyChecked then covers a range of 0.
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public void onBindViewHolder(Mirror2DViewHolder holder, int position) {
			holder.bind(items.get(position));
		}

		@Override
		public void onBindViewHolder(Mirror2DViewHolder holder, int position, List<Object> payloads) {
			// An empty payload means a full bind; super forwards it to the two-argument overload,
			// which calls bind.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				holder.updateSelection();
			}
		}

		@Override
		public Mirror2DViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Mirror2DViewHolder(inflater.inflate(R.layout.item_sticker_fragment_mirror, parent, false));
		}
	}

	/**
	 * Same behaviour as Mirror2DViewHolder, but bound to selectedThreeDItem.
	 */
	private class Mirror3DViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * 图标
		 */
		private ImageView imageView;

		/**
		 * 标题
		 */
		private TextView titleView;

		/**
		 * 选中前景
		 */
		private FrameLayout frameLayout;

		/**
		 * 镜像信息
		 */
		private MirrorItem item;

		public Mirror3DViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.image_view);
			frameLayout = itemView.findViewById(R.id.layout_frame);
			titleView = itemView.findViewById(R.id.text_view);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A re-tap on the selected 3D item is ignored.
			if (selectedThreeDItem.equals(item)) {
				return;
			}

			selectedThreeDItem = item;
			showPreview(selectedThreeDItem);
		}

		public void bind(MirrorItem item) {
			this.item = item;

			if (item.getType() == 0) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.ic_sticker_mirror_none);
				titleView.setText(activity.getText(R.string.label_none));
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RequestOptions crossOptions = (new RequestOptions()).transform(new RoundCornerTransform(DensityUtils.dp2px(activity, 5)));
				long length = 0;
				try {
					// Same cache-key scheme as the 2D holder: a change in file length forces a
					// fresh thumbnail load.
					length = new File((item).getThumbPath()).length();
				} catch (Exception e) {
				}

				Glide.with(activity).load((item).getThumbPath()).signature(new ObjectKey(length)).apply(crossOptions)
						.into(imageView);

				titleView.setText(item.getName());
			}

			updateSelection();
		}

		public void updateSelection() {
			if (selectedThreeDItem.equals(item)) {
				frameLayout.setForeground(checkedForeground);
			} else {
				frameLayout.setForeground(null);
			}
		}
	}

	/**
	 * Adapter for the 3D list, with the same partial-rebind scheme as Mirror2DAdapter.
	 */
	private class Mirror3DAdapter extends RecyclerView.Adapter<Mirror3DViewHolder> {
		/**
		 * 数据列表
		 */
		private List<MirrorItem> items;

		/**
		 * 渲染器
		 */
		private LayoutInflater inflater;

		public Mirror3DAdapter(Activity activity, List<MirrorItem> items) {
			this.items = items;
			this.inflater = activity.getLayoutInflater();
		}

		private void notifyChecked() {
			// The "check" payload keeps notifyChecked limited to updateSelection on each visible
			// holder.
			notifyItemRangeChanged(0, getItemCount(), "check");
		}

		@Override
		public int getItemCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public void onBindViewHolder(Mirror3DViewHolder holder, int position) {
			holder.bind(items.get(position));
		}

		@Override
		public void onBindViewHolder(Mirror3DViewHolder holder, int position, List<Object> payloads) {
			// Payload binds only move the checked mark, and full binds go through bind.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				holder.updateSelection();
			}
		}

		@Override
		public Mirror3DViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Mirror3DViewHolder(inflater.inflate(R.layout.item_sticker_fragment_mirror, parent, false));
		}
	}
}
