/*
 * Shows the themes of one theme group as a grid. The group is chosen by the id stored under
 * "ThemeGroupId" in the fragment arguments, with the saved-state copy as a fallback. The list is
 * taken from the groups already loaded by the current theme view. The applied style is cached in a
 * field that every holder reads to decide its check mark. onThemeChanged refreshes that cache and
 * then redraws the marks with an "updateState" payload, and tapping a cell opens the theme
 * selection screen with a type-2 copy.
 */
package app.bookmark3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.R;
import com.prisario.browser.activity.ActivityThemeSelect;
import com.prisario.browser.activity.OnlineThemeActivity;

import java.util.ArrayList;
import java.util.List;

import corner.ViewCornerHelper;
import decor.SpacingDecoration;
import o6.ThemeDataManager;
import theme.ThemeManager;
import theme2.ThemeGroup;
import app.tabs.ThemeAwareFragment;
import app.util2.DensityUtils;
import util.ListUtils;
import util.Logger;
import util.ScreenUtils;
import util.StringUtils;
import util.ViewUtils;
import theme3.ThemeAwareView;
import app.ui.util.ImageLoader;

public class ThemeGroupFragment extends ThemeAwareFragment {

   /**
    * Stores only the group's id; initViews looks the themes up again from the loaded groups.
    */
   public static ThemeGroupFragment newInstance(ThemeGroup themeGroup) {
      ThemeGroupFragment fragment = new ThemeGroupFragment();
      Bundle args = new Bundle();
      args.putInt("ThemeGroupId", themeGroup.getId());
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * -1 means no group is known; getThemesOfGroup then matches only a group whose id is also -1.
    */
   private int groupId = -1;

   /**
    * Three columns, or four on tablets, plus one in night mode; a phone in night mode gets 4.
    */
   private int columnCount(Context context, boolean night) {
      int count = 3;
      if (ScreenUtils.isTablet(context)) {
         count = 4;
      }
      if (night) {
         return count + 1;
      }
      return count;
   }

   @Override protected int getLayoutId() {
      return R.layout.fragment_theme_group;
   }

   private ThemeGroupAdapter adapter;

   private RecyclerView recyclerView;

   private int spacing;

   /**
    * The applied style shared by all holders for their check marks. Holders reach it as
    * ThemeGroupFragment.this.theme because their own theme field shadows it.
    */
   private WebDefaultTheme theme;

   @Override protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {

      Bundle arguments = getArguments();
      // Without arguments no views are set up, and adapter stays null.
      if (arguments == null) {
         return;
      }

      spacing = DensityUtils.dp2px(activity, 6f);
      theme = (WebDefaultTheme) ThemeManager.getInstance().getAdStyle();
      groupId = arguments.getInt("ThemeGroupId", -1);
      // The saved id is used only when the arguments gave -1.
      if (groupId == -1 && savedInstanceState != null) {
         groupId = savedInstanceState.getInt("ThemeGroupId", -1);
      }
      recyclerView = view.findViewById(R.id.fragment_theme_group);
      recyclerView.setLayoutManager(new GridLayoutManager(activity, columnCount(activity, nightMode)));
      recyclerView.addItemDecoration(new SpacingDecoration(recyclerView.getPaddingLeft()));
      adapter = new ThemeGroupAdapter(getThemesOfGroup());
      recyclerView.setAdapter(adapter);
   }

   /**
    * Returns the theme list of the first loaded group whose id matches, or a new empty list if
    * none matches.
    */
   public List<WebDefaultTheme> getThemesOfGroup() {
      ThemeAwareView themeView = (ThemeAwareView) ThemeDataManager.getInstance().getCurrentView();
      List<ThemeGroup> groups = themeView.getLoadedThemes();
      for (ThemeGroup group : groups) {
         if (group.getId() == groupId) {
            return group.getThemes();
         }
      }
      return new ArrayList<>();
   }

   @Override public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      int columnCount = columnCount(activity, nightMode);
      GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
      // The manager is replaced only when the span count changes.
      if (manager == null || manager.getSpanCount() != columnCount) {
         recyclerView.setLayoutManager(new GridLayoutManager(activity, columnCount));
      }
   }

   @Override public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only a real id is written, so a restore from a state without it leaves -1.
      if (groupId != -1) {
         outState.putInt("ThemeGroupId", groupId);
      }
   }

   @Override public void onThemeChanged() {
      super.onThemeChanged();
      // The cache is refreshed before the rows are redrawn, because updateSelection reads it.
      theme = (WebDefaultTheme) ThemeManager.getInstance().getAdStyle();
      if (adapter != null) {
         adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
      }
   }

   private class ThemeGroupAdapter extends RecyclerView.Adapter<ThemeGroupHolder> {

      private List<WebDefaultTheme> themes;

      public ThemeGroupAdapter(List<WebDefaultTheme> themes) {
         this.themes = themes;
      }

      @Override public int getItemCount() {
         return ListUtils.size(themes);
      }

      @Override public void onBindViewHolder(ThemeGroupFragment.ThemeGroupHolder holder, int position) {
         holder.bind(themes.get(position));
      }

      @Override public void onBindViewHolder(@NonNull ThemeGroupFragment.ThemeGroupHolder holder, int position,
            @NonNull List<Object> payloads) {
         // The payload redraws only the check mark; any other payload goes through the base class
         // to the full bind.
         if (payloads.contains("updateState")) {
            holder.updateSelection();
         } else {
            super.onBindViewHolder(holder, position, payloads);
         }
      }

      @Override public ThemeGroupFragment.ThemeGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new ThemeGroupFragment.ThemeGroupHolder(
               activity.getLayoutInflater().inflate(R.layout.item_theme, parent, false));
      }
   }

   private class ThemeGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

      private final ImageView imageView, checkView;
      private final TextView nameView;

      private WebDefaultTheme theme;

      public ThemeGroupHolder(View itemView) {
         super(itemView);
         imageView = itemView.findViewById(R.id.item_theme_image_view);
         checkView = itemView.findViewById(R.id.item_theme_check);
         nameView = itemView.findViewById(R.id.item_theme_name_text_view);

         imageView.setOnLongClickListener(this);
         imageView.setOnClickListener(this);
         ViewCornerHelper.apply(imageView, spacing);

         // The name label appears only in debug builds, where bind also fills in its text.
         if (Logger.DEBUG) {
            nameView.setVisibility(View.VISIBLE);
            ViewCornerHelper.apply(nameView, spacing);
         }
      }

      @Override public void onClick(View view) {
         if (view == imageView) {
            // Taps that arrive before the first bind, while theme is still null, are ignored.
            if (theme != null) {
               openTheme(theme);
            }
         }
      }

      public void bind(WebDefaultTheme theme) {

         this.theme = theme;
         Object preview = theme.getPreview(0);
         if (preview instanceof Drawable) {
            Drawable drawable = (Drawable) preview;
            ImageLoader.loadDrawable(imageView, drawable);

         } else if (preview instanceof Integer) {
            Integer resourceId = (Integer) preview;
            ImageLoader.loadResource(imageView, resourceId);
         } else {
            ImageLoader.loadUrl(imageView, preview.toString());
         }
         if (Logger.DEBUG) {
            nameView.setText(theme.getName());
         }

         updateSelection();
      }

      public void updateSelection() {
         // The mark is hidden when the cached style is dark or differs from this cell's theme.
         // Otherwise it is tinted and given a 2dp, 6dp-radius frame in that style's accent colour.
         if ((ThemeGroupFragment.this.theme != null && ThemeGroupFragment.this.theme
               .isDark()) || !StringUtils.isSameTheme(theme, ThemeGroupFragment.this.theme)) {
            ViewUtils.setHidden(checkView, true);
         } else {
            ViewUtils.setHidden(checkView, false);
            ImageViewCompat.setImageTintList(checkView,
                  ColorStateList.valueOf(ThemeGroupFragment.this.theme.getAccentColor()));
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(DensityUtils.dp2px(activity, 2), ThemeGroupFragment.this.theme.getAccentColor());
            shape.setCornerRadius(DensityUtils.dp2px(activity, 6));

            checkView.setBackground(shape);
         }
      }

      public void openTheme(WebDefaultTheme theme) {
         WebDefaultTheme newTheme = theme.copyAsType(2);
         if (activity instanceof OnlineThemeActivity) {
            List<WebDefaultTheme> themes = ((OnlineThemeActivity) activity).getAllThemes();
            ActivityThemeSelect.start(activity, themes, newTheme);
         }
      }

      @Override public boolean onLongClick(View view) {
         // Returning false leaves the long press unconsumed, and it has no action of its own.
         return false;
      }
   }
}
