/*
 * Base for popups that show a list of ListItem rows in a themed popup window. Once the layout is
 * inflated, onContentViewCreated asks the subclass for items, wraps them in an adapter and wires
 * clicks and long clicks; header rows are shown but ignored by both. On the first show the window
 * width is measured from the same items, so items must exist by then. Each row is bound through
 * overridable steps in a fixed order (primary icon, text, secondary icon, check mark, then the
 * subclass bindItem), all using the current theme.
 */
package app.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.res.LayoutIds;
import app.resources.ViewIds;

import com.prisario.base.activity.BActivity;

import java.util.List;

import theme.ThemeManager;
import theme.Theme;
import app.theme.ThemeColors;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.RegionUtil;

public abstract class BaseListPopup<T extends BActivity> extends BasePopupWindow<T>
		implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemLongClickListener {

	protected List<ListItem> items;
	protected ListView listView;
	protected View contentView;

	public BaseListPopup(T activity, boolean init) {
		super(activity, init);
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.common_popup;
	}

	@Override
	protected void onContentViewCreated(View contentView) {
		// The layout was inflated into container, so the list is looked up there; this runs from
		// initView, and items stays null until it has.
		listView = container.findViewById(ViewIds.list);
		items = createItems();
		listView.setAdapter(new ItemAdapter(items, activity.getLayoutInflater()));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	protected int getItemMinHeight(Context context) {
		// -1 means no minimum, and getView then leaves the inflated row height as it is.
		return -1;
	}

	protected abstract List<ListItem> createItems();

	@Override
	protected final int getWidth() {
		// Final, so every list popup is sized from its items; subclasses change the width by
		// overriding measureWidth.
		return measureWidth(items);
	}

	/**
	 * The width is the widest title at 16sp plus 64dp, plus 40dp if any row has a secondary icon
	 * and 32dp if any has a primary icon, but never below 168dp. At density 2, a widest title of
	 * 100px gives 100+128=228px, and with both icon kinds 228+80+64=372px, which beats the 336px
	 * floor. An empty list gives 168dp.
	 */
	protected int measureWidth(List<ListItem> items) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(DensityUtils.spToPx(activity, 16));

		float titleWidth = 0;
		boolean hasPrimaryIcon = false, hasSecondaryIcon = false;
		for (ListItem item : items) {
			// Each flag only records whether any row has that icon, so its extra space is added
			// once, not once per row.
			if (!hasPrimaryIcon && item.hasPrimaryIcon()) {
				hasPrimaryIcon = true;
			}
			if (!hasSecondaryIcon && item.hasSecondaryIcon()) {
				hasSecondaryIcon = true;
			}
			titleWidth = Math.max(titleWidth, paint.measureText(item.getTitle(activity)));
		}

		titleWidth = titleWidth + DensityUtils.dpToPx(activity, 64);
		if (hasSecondaryIcon) {
			titleWidth += DensityUtils.dpToPx(activity, 40);
		}
		if (hasPrimaryIcon) {
			titleWidth += DensityUtils.dpToPx(activity, 32);
		}
		return Math.max(DensityUtils.dpToPx(activity, 168), (int) titleWidth);
	}

	protected int getListHeight(List<ListItem> items) {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ListItem item = ((ItemAdapter) adapterView.getAdapter()).getItem(position);
		// Header rows are not passed to onItemSelected, so they act only as labels.
		if (!item.isHeader()) {
			onItemSelected(item);
		}
	}

	protected abstract void onItemSelected(ListItem item);

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem item = ((ItemAdapter) parent.getAdapter()).getItem(position);
		// Headers never consume a long press; other rows consume it only when onItemLongPressed
		// returns true.
		return !item.isHeader() && onItemLongPressed(item);
	}

	protected boolean onItemLongPressed(ListItem item) {
		return false;
	}

	@Override
	protected int getHeight() {
		return getListHeight(items);
	}

	@Override
	public final void show(View parent) {
		// This field holds the anchor passed to show, not the inflated layout that
		// onContentViewCreated received under the same name.
		contentView = parent;
		super.show(parent);
	}

	@Override
	protected int getGravity() {
		// In right-to-left layouts the popup sits at the top-left, otherwise at the top-right.
		return RegionUtil.isRtl(activity) ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
	}

	@Override
	protected Drawable createBackground() {
		return ThemeManager.getInstance().getCurrentTheme().getPopupBackground();
	}

	/**
	 * Adapter over the popup's item list; getCount treats a null list as empty.
	 */
	private class ItemAdapter extends BaseAdapter {
		private List<ListItem> items;
		private LayoutInflater inflater;

		ItemAdapter(List<ListItem> items, LayoutInflater inflater) {
			this.items = items;
			this.inflater = inflater;
		}

		@Override
		public ListItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(LayoutIds.common_popup_item, parent, false);
				// The minimum height is applied only when a row is first inflated; recycled rows
				// keep what they got then.
				int minHeight = getItemMinHeight(convertView.getContext());
				if (minHeight != -1) {
					convertView.setMinimumHeight(minHeight);
					ViewGroup.LayoutParams lp = convertView.getLayoutParams();
					// A row inflated without layout params gets new AbsListView params with full
					// width and the minimum height.
					if (lp == null) {
						lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, minHeight);
					} else {
						lp.height = minHeight;
					}
					convertView.setLayoutParams(lp);
				}
				holder = new ItemHolder(convertView);
				// The holder is stored as a tag under the title view id, and the recycled branch
				// must read it back with the same key.
				convertView.setTag(ViewIds.common_title, holder);
			} else {
				holder = (ItemHolder) convertView.getTag(ViewIds.common_title);
			}
			// The theme is read on every bind, so recycled rows take on the current theme colors.
			Theme theme = ThemeManager.getInstance().getCurrentTheme();
			ListItem item = getItem(position);
			bindPrimaryIcon(holder.getPrimaryIcon(), item, theme);
			bindText(holder.getTitleView(), item, theme);
			bindSecondaryIcon(holder.getSecondaryIcon(), item, theme);
			bindCheck(holder.getTrailingIcon(), item, theme);
			bindItem(holder.getItemView(), item, theme);
			return convertView;
		}

	}

	protected void bindPrimaryIcon(ImageView imageView, ListItem item, Theme theme) {
		// A checked row hides its primary icon, and bindCheck shows the trailing check mark
		// instead.
		if (item.hasPrimaryIcon() && !item.isChecked()) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(item.getPrimaryIconRes());
			// Tinted from theme icon, accent and disabled colors; the item's selected flag is
			// copied onto the view so the state list can pick a color for selected rows.
			ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(ThemeColors.getIconColor(theme.isDark()), theme.getAccentColor(),
					ThemeColors.getIconDisabledColor(theme.isDark())));
			imageView.setSelected(item.isSelected());
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	protected void bindSecondaryIcon(ImageView imageView, ListItem item, Theme theme) {
		if (item.hasSecondaryIcon()) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(item.getSecondaryIconRes());
			ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(ThemeColors.getIconColor(theme.isDark()), theme.getAccentColor(),
					ThemeColors.getIconDisabledColor(theme.isDark())));
			imageView.setSelected(item.isSelected());
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	protected void bindText(TextView textView, ListItem item, Theme theme) {
		textView.setText(item.getTitle(activity));
		if (item.isHeader()) {
			// Headers use the text color at 153/255 alpha (60%) and 14sp; other rows use full
			// color at the same 16sp that measureWidth measures with.
			textView.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 153));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else {
			textView.setTextColor(theme.getTextColor());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}

	protected void bindCheck(ImageView imageView, ListItem item, Theme theme) {
		if (item.isChecked()) {
			imageView.setVisibility(View.VISIBLE);
			// The check mark is tinted with the text color at 128/255 alpha, about half.
			ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 128)));
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	protected abstract void bindItem(View view, ListItem item, Theme theme);

	/**
	 * Caches a row's child views, so each inflated row runs findViewById once and recycled rows
	 * reuse the lookups.
	 */
	protected class ItemHolder {
		private View itemView;
		private ImageView primaryIcon;
		private ImageView secondaryIcon;
		private TextView titleView;
		private ImageView trailingIcon;

		ItemHolder(View view) {
			itemView = view;
			primaryIcon = itemView.findViewById(ViewIds.common_primary_icon);
			secondaryIcon = itemView.findViewById(ViewIds.common_secondary_icon);
			titleView = itemView.findViewById(ViewIds.common_title);
			trailingIcon = itemView.findViewById(ViewIds.common_trailing_icon);
		}

		public ImageView getTrailingIcon() {
			return trailingIcon;
		}

		public View getItemView() {
			return itemView;
		}

		public ImageView getPrimaryIcon() {
			return primaryIcon;
		}


		public ImageView getSecondaryIcon() {
			return secondaryIcon;
		}

		public TextView getTitleView() {
			return titleView;
		}

	}

}
