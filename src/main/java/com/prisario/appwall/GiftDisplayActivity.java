/*
 * Shows one gift full screen above a row of other gifts. Tapping the main gift or a row item marks
 * that gift read in the app wall's category, finishes the activity and opens the gift through
 * AppWallManager. A GiftDisplayListener is found in the static map only when the intent carries a
 * "KEY_LISTENER" extra. It gets onError when there is no gift, onShow once the views are built,
 * and onDismiss when the screen closes. It is then released, so each callback fires at most once.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.wall.AppWallManager;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.appwall.model.GiftCategory;
import com.prisario.appwall.util.GiftTextUtil;
import res.Colors;
import res.Drawables;
import app.res.Ids;
import res.Layouts;
import com.prisario.core.listener.GiftDisplayListener;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import filesystem.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {
	private GiftEntity gift;
	private ArrayList giftList;
	private GiftDisplayListener listener;
	private String key;

	private static final Map listenerMap = new HashMap();

	/**
	 * The list is sent as a parcelable extra beside the gift. Starting an activity from a context
	 * that is not an Activity needs the new-task flag.
	 */
	public static void start(Context context, GiftEntity gift, ArrayList giftList) {

		Intent intent = new Intent(context, GiftDisplayActivity.class);
		if (gift != null) {
			intent.putExtra("KEY_GIFT", gift);
			intent.putParcelableArrayListExtra("KEY_GIFT_LIST", giftList);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else {
			// start takes no listener, so a missing gift is told to no one: nothing is shown.
		}
	}

	/**
	 * Searches the current category linearly with equals and flags only the first match. That is
	 * the category's own instance, not the parcelled copy passed in. A null gift or a missing
	 * category does nothing.
	 */
	private static void markGiftRead(GiftEntity gift) {
		GiftCategory category = AppWallManager.getInstance().getCategory();
		if (gift != null && category != null) {
			for (Iterator iterator = category.getGifts().iterator(); iterator.hasNext();) {
				GiftEntity giftEntity = (GiftEntity) iterator.next();
				if (giftEntity.equals(gift)) {
					giftEntity.setRead(true);
					break;
				}
			}
		}
	}

	/**
	 * Needs a non-null gift and giftList, and must run after setContentView so findViewById can
	 * find the views.
	 */
	private void initView() {

		ImageView giftIcon = findViewById(Ids.giftIcon);
		TextView giftText = findViewById(Ids.giftTitle);
		TextView giftPrice = findViewById(Ids.giftDescription);

		giftText.setText(gift.getTitle());
		giftPrice.setText(GiftTextUtil.getDisplayText(this, gift.getDescription()));

		GiftImageLoader.load(giftIcon, gift.getIconUrl());

		giftIcon.setOnClickListener(this);
		giftText.setOnClickListener(this);
		giftPrice.setOnClickListener(this);
		findViewById(Ids.giftPanel).setOnClickListener(this);

		TextView button = findViewById(Ids.actionButton);
		Resources resources = getResources();
		ViewUtil.setBackground(button, DrawableUtil.createRoundedBackground(resources.getColor(Colors.buttonBackground), DensityUtil.dpToPx(this, 100f)));
		button.setOnClickListener(this);
		// The icon is a square sized to the text height plus 4sp. For example, 42px text plus 12px
		// at density 3 gives 54x54 bounds. setCompoundDrawables draws with the drawable's own
		// bounds, so they must be set first.
		int p = (int) button.getTextSize();
		int padding = DensityUtil.spToPx(this, 4f);
		int w = p + padding;
		Drawable drawable = resources.getDrawable(Drawables.giftButtonIcon);
		drawable.setBounds(0, 0, w, w);
		button.setCompoundDrawables(drawable, null, null, null);

		TextView dismiss = findViewById(Ids.dismiss);
		dismiss.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dismiss.setOnClickListener(this);

		// The container's children are fixed slots, filled in order. With 4 children and 2 gifts,
		// children 2 and 3 become INVISIBLE and still keep their space. Gifts beyond the child
		// count are not shown.
		ViewGroup giftsContainer = findViewById(Ids.giftListContainer);
		int listSize = giftList.size();
		int childCount = giftsContainer.getChildCount();
		for (int index = 0; index < childCount; index++) {
			if (index >= listSize) {
				giftsContainer.getChildAt(index).setVisibility(View.INVISIBLE);
				continue;
			}
			// This local shadows the field and refers only to the row's gift.
			GiftEntity gift = (GiftEntity) giftList.get(index);
			View giftView = giftsContainer.getChildAt(index);
			ImageView icon = giftView.findViewById(Ids.itemIcon);
			TextView name = giftView.findViewById(Ids.itemTitle);
			name.setText(gift.getTitle());

			GiftImageLoader.load(icon, gift.getIconUrl());
			// The tag is how onClick finds the gift behind a row item.
			giftView.setTag(gift);
			giftView.setOnClickListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			gift = intent.getParcelableExtra("KEY_GIFT");
			giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
			key = intent.getStringExtra("KEY_LISTENER");
			if (key != null)
				listener = (GiftDisplayListener) listenerMap.get(key);
		}

		// The listener is released before finish, so finish sends no onDismiss here and onError is
		// the only callback.
		if (gift == null) {
			if (listener != null) {
				listener.onError("No Gift to display");
				releaseListener();
			}
			finish();
			return;
		}

		setContentView(Layouts.activityGiftDisplay);
		initView();

		if (listener != null) {
			listener.onShow();
		}
	}

	@Override
	protected void onDestroy() {
		// Fires only if finish has not already released the listener, for example when the
		// activity is destroyed without finish.
		if (listener != null) {
			listener.onDismiss();
			releaseListener();
		}
		super.onDestroy();
	}

	/**
	 * Removing the entry keeps the static map from holding the listener after the screen is gone.
	 * Clearing the field makes later callbacks skip.
	 */
	private void releaseListener() {
		if (key != null)
			listenerMap.remove(key);
		listener = null;
	}

	@Override
	public void finish() {
		super.finish();
		if (listener != null) {
			listener.onDismiss();
			releaseListener();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Ids.dismiss) {
			finish();
			return;
		}
		if (v.getId() == Ids.actionButton
				|| v.getId() == Ids.giftIcon
				|| v.getId() == Ids.giftTitle
				|| v.getId() == Ids.giftDescription
				|| v.getId() == Ids.giftPanel) {
			// The gift is marked read and the screen finished, which sends onDismiss, before the
			// gift is opened.
			markGiftRead(gift);
			finish();
			AppWallManager.getInstance().openGift(gift);
			return;
		}
		// Any other clicked view is taken to be a row item whose tag holds its GiftEntity.
		GiftEntity gift = (GiftEntity) v.getTag();
		markGiftRead(gift);
		finish();
		AppWallManager.getInstance().openGift(gift);
	}

}
