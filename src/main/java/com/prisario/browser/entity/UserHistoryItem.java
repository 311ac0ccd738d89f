/*
 * Holds one visited page (title, url, visit time and visit count) plus an in-memory selection
 * flag, and passes it between Android components as a Parcelable. create stamps the current clock
 * time, and the Parcel constructor reads fields back in the same order writeToParcel writes them.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: UserHistoryItem
 * @PackageName: com.prisario.browser.entity
 * @Description: 用户历史记录数据bean
 */
public class UserHistoryItem implements Parcelable {
	private int visitCount;
	private String title;
	private String url;
	private long visitTime;
	private boolean selected;

	public UserHistoryItem() {}

	/**
	 * The read order must match writeToParcel exactly, or every later field shifts. selected is
	 * not parcelled, so an item rebuilt from a Parcel always starts unselected.
	 */
	protected UserHistoryItem(Parcel parcel) {
		this.visitCount = parcel.readInt();
		this.title = parcel.readString();
		this.url = parcel.readString();
		this.visitTime = parcel.readLong();
	}

	/**
	 * visitCount is left at 0 here, and visitTime is the current time in milliseconds.
	 */
	public static UserHistoryItem create(String title, String url) {
		UserHistoryItem history = new UserHistoryItem();
		history.title = title;
		history.url = url;
		history.visitTime = System.currentTimeMillis();
		return history;
	}

	public final void setVisitCount(int count) {
		this.visitCount = count;
	}

	public final void setVisitTime(long time) {
		this.visitTime = time;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final int getVisitCount() {
		return this.visitCount;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getUrl() {
		return this.url;
	}

	public final long getVisitTime() {
		return this.visitTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.visitCount);
		parcel.writeString(this.title);
		parcel.writeString(this.url);
		parcel.writeLong(this.visitTime);
	}

	public static final Creator CREATOR = new UserHistoryItemCreator();

	public final boolean isSelected() {
		return this.selected;
	}

	/**
	 * The flag can only be set to true; nothing in this class clears it.
	 */
	public final void select() {
		this.selected = true;
	}

}
