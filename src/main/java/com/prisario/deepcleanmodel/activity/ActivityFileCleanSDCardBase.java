/*
 * Holds the scan results shared by the SD-card screens and splits them into per-type lists.
 * Results are read from ScanResultStore in bindView and again in onDataLoaded, and distributeData
 * turns each type into either a flat item list or a group list whose children are flattened into
 * flatResultMap. openCategory uses those lists to open one category's clean page, while startScan,
 * run after a delete event, rebuilds the results with a batch of cleaners reporting back to
 * onDataLoaded. Clean events shrink flatResultMap and sizeByType and set needRefresh, which
 * onResume turns into one onDataStale call.
 */
package com.prisario.deepcleanmodel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.AnimationSizeView;

import app.clean.event.AppGroup;
import app.clean.event.DeleteEvent;
import app.filetools.CleanPageRouter;
import app.filetools.TaskStopper;

import app.selmevio.AppInfoFactory;
import cleaner.CleanerBatch;
import app.selmevio.CleanerFactory;
import app.selmevio.ItemSelectListener;
import app.selmevio.ScanResultStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

public abstract class ActivityFileCleanSDCardBase extends BaseActivity implements View.OnClickListener, ItemSelectListener {
	protected CleanerBatch scanTask;

	/**
	 * Raw results keyed by type; values hold either AppInfo items or AppInfoGroup objects
	 * depending on the type, which distributeData tells apart.
	 */
	protected HashMap<Integer, List<? extends AppInfo>> resultMap = new HashMap<>();
	/**
	 * final and only ever filled with put, so an adapter built with it keeps seeing the same map;
	 * group types map to the flattened children of their groups.
	 */
	protected final HashMap<Integer, List<AppInfo>> flatResultMap = new HashMap<>();
	protected TextView titleText;
	protected AnimationSizeView sizeView;
	/**
	 * Size per type, keyed by the type as a long; replaced from ScanResultStore and lowered in
	 * onEventResult.
	 */
	protected androidx.collection.LongSparseArray<Long> sizeByType = new androidx.collection.LongSparseArray<>();
	/**
	 * Set by onEventResult and cleared in onResume after onDataStale runs.
	 */
	protected boolean needRefresh;
	protected List<AppInfoGroup> groupsOfType14 = new ArrayList<>();
	protected List<AppInfoGroup> groupsOfType13 = new ArrayList<>();
	protected List<AppInfoGroup> groupsOfType12 = new ArrayList<>();
	protected List<AppInfoGroup> groupsOfType15 = new ArrayList<>();

	protected List<AppInfo> itemsOfType8 = new ArrayList<>();
	protected List<AppInfo> itemsOfType6 = new ArrayList<>();
	protected List<AppInfo> itemsOfType7 = new ArrayList<>();
    protected List<AppInfo> itemsOfType5 = new ArrayList<>();

	@Override
	public void showLoading(int scanType) {
	}

	@Override
	public void onDataLoaded(
		int scanType,
		List<? extends AppInfo> itemData) {
		// The itemData argument is ignored: the whole store is reread, so each cleaner's callback
		// redistributes every type.
		resultMap = ScanResultStore.getInstance()
			.getResultMap();
		sizeByType = ScanResultStore.getInstance()
			.getSizeByType();
		distributeData();

	}

	protected void initViews() {

	}

	@Override
	public void onScanProgress(
		int scanType, long size, int currentItem,
		String filterExtra) {

	}

	/**
	 * Clears the selection of the chosen category before opening its page, so each visit starts
	 * with nothing selected; unknown types do nothing.
	 */
	protected void openCategory(int type) {
		switch (type) {
			case 8:
				AppInfoFactory.setAllSelected(itemsOfType8, false);
				CleanPageRouter.openDownloadClean(this, itemsOfType8);
				break;
			case 6:
				AppInfoFactory.setAllSelected(itemsOfType6, false);
				CleanPageRouter.openVideoClean(this, itemsOfType6);
				break;
			case 7:
				AppInfoFactory.setAllSelected(itemsOfType7, false);
				CleanPageRouter.openDocumentClean(this, itemsOfType7);
				break;
			case 12:
				AppInfoFactory.setAllSelected(groupsOfType12, false);
				CleanPageRouter.openCompressImage(this, groupsOfType12);
				break;
			case 14:
				AppInfoFactory.setAllSelected(groupsOfType14, false);
				CleanPageRouter.openBigFiles(this, groupsOfType14);
				break;
			case 13:
				AppInfoFactory.setAllSelected(groupsOfType13, false);
				CleanPageRouter.openSmallImageClean(this, groupsOfType13);
				break;
		case 15:
			AppInfoFactory.setAllSelected(groupsOfType15, false);
			// Keep the first item of each group and select the rest
			if (groupsOfType15 != null) {
				for (AppInfoGroup appInfoGroup : groupsOfType15) {
					for (int j = 0; j < appInfoGroup.getChildCount(); j++) {
						// For a group of three children this leaves them unselected, selected,
						// selected.
						appInfoGroup.getChild(j)
							.setSelected(j != 0);
					}
					// Recomputes the group's own selected state from the children just changed.
					appInfoGroup.updateSelectState();
				}
			}
			CleanPageRouter.openSmallImages(this, groupsOfType15);
			break;
		case 5:
			AppInfoFactory.setAllSelected(itemsOfType5, false);
			CleanPageRouter.openAudioClean(this, itemsOfType5);
			break;

		}
	}

	/**
	 * Types 8, 5, 7 and 6 are flat: their list goes into flatResultMap as is and becomes the
	 * matching itemsOfType list. Every other type is read as a list of AppInfoGroup, kept as its
	 * group list when it is 14, 13, 12 or 15, and flattened into a new list of all children.
	 */
	protected void distributeData() {
		for (Map.Entry<Integer, List<? extends AppInfo>> entry : resultMap.entrySet()) {
			final Integer type = entry.getKey();

			List<AppInfo> dataList;
			List wrapList;

			// A raw List lets one variable hold both shapes; any type outside the four flat ones
			// must hold AppInfoGroup entries for the cast below.
			wrapList = (List) entry.getValue();

			if (type == 8 || type == 5
					|| type == 7 || type == 6) {
				// The same list object goes into both places, so removals in onEventResult also
				// change the itemsOfType list.
				flatResultMap.put(type, wrapList);
				if (type == 8) {
					itemsOfType8 = wrapList;
				} else if (type == 6) {
					itemsOfType6 = wrapList;
				} else if (type == 7) {
					itemsOfType7 = wrapList;
				} else if (type == 5) {
                    itemsOfType5 = wrapList;
                }
                continue;
			}
			if (type == 14) {
				groupsOfType14 = wrapList;
			} else if (type == 13) {
				groupsOfType13 = wrapList;
			} else if (type == 12) {
				groupsOfType12 = wrapList;
			} else if (type == 15) {
				groupsOfType15 = wrapList;
			}

			// A fresh list each time, e.g. two groups of 3 and 2 children give 5 items; removing
			// from it leaves the groups untouched.
			dataList = new ArrayList<AppInfo>();
			for (int i = 0; i < wrapList.size(); i++) {
				dataList.addAll(((AppInfoGroup) wrapList.get(i))
					.getChildren());
			}

			flatResultMap.put(type, dataList);
		}
	}

	/**
	 * Stops the previous batch's cleaners before building a new one; the batch covers types 6, 5,
	 * 12, 13, 15 and 8, not 7 or 14.
	 */
	protected void startScan() {
		if (scanTask != null) {
			TaskStopper.stopTasks(scanTask.getCleaners());
		}
		scanTask = new CleanerBatch();
		scanTask.add(CleanerFactory.create(6));
		scanTask.add(CleanerFactory.create(5));
		scanTask.add(CleanerFactory.create(12));
		scanTask.add(CleanerFactory.create(13));
		scanTask.add(CleanerFactory.create(15));
		scanTask.add(CleanerFactory.create(8));
		scanTask.setListener(this);
		scanTask.start();
	}

	/**
	 * Reads the stored results before initViews and distributeData, so subclasses build their
	 * views first and the lists are split once at start.
	 */
	@Override
	protected void bindView(View rootView, Bundle savedInstanceState) {
		Toolbar toolbar = findViewById(IdRes.toolbar);
		toolbar.setNavigationIcon(DrawableRes.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View titleLayout = View.inflate(this,
			LayoutRes.layout_sdcard_clean_title, null);
		titleText = titleLayout.findViewById(IdRes.toolbar_title);
		titleText.setText(StringRes.sdcard_clean_title);
		toolbar.addView(titleLayout, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		sizeView = titleLayout.findViewById(IdRes.toolbar_size_view);
		sizeView.setDescriptionText(StringRes.size_description);
		sizeView.setSize(ScanResultStore.getInstance()
			.getTotalSize());
		resultMap = ScanResultStore.getInstance()
			.getResultMap();
		sizeByType = ScanResultStore.getInstance()
			.getSizeByType();
		initViews();
		distributeData();

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.activity_file_clean_sdcard;
	}

	protected void onDataStale() {

	}

	@Override
	protected void onDestroy() {
		// Stops the batch's cleaners, if a scan was ever started, before the base teardown.
		if (scanTask != null) {
			TaskStopper.stopTasks(scanTask.getCleaners());
		}
		super.onDestroy();
	}

	public void onEventDeleteCallback(DeleteEvent event) {
		startScan();
	}

	/**
	 * Removes the cleaned items from that type's flat list and subtracts the group's total from
	 * the type's size, starting from 0 when absent; e.g. 500 stored minus 120 cleaned leaves 380.
	 * Nothing is redrawn here; needRefresh defers that.
	 */
	public void onEventResult(AppGroup group) {

		int type = group.getType();
		final long totalSize = group.getTotalSize();
		List<AppInfo> list = group.getApps();
		List<AppInfo> infos = flatResultMap.get(type);
		if (infos != null) {
			infos.removeAll(list);
		}
		long total = sizeByType.get((long) type, 0L);
		sizeByType.put((long) type, total - totalSize);
		needRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// needRefresh is cleared after onDataStale, so several clean events while paused cause one
		// refresh.
		if (needRefresh) {
			onDataStale();
			needRefresh = false;
		}
	}

}
