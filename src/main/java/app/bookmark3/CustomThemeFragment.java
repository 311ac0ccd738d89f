/*
 * Shows a grid of the user's picture-based themes, led by a cell that starts an image pick.
 * Picking an image takes two activity results in turn. Request 1 returns the chosen image and
 * launches the cropper, and request 2 returns the cropped file. From that file a picture theme is
 * built off the main thread, then added, applied and saved on the main thread. The adapter's list
 * is kept in step with the hosting activity's custom-theme list through its add and remove calls,
 * and the theme view saves it after each change. Selection marks are redrawn with an "updateState"
 * payload when the applied theme changes, so cell images are not reloaded.
 */
package app.bookmark3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.R;
import com.prisario.browser.activity.ActivityThemeSelect;
import com.prisario.browser.activity.OnlineThemeActivity;
import com.prisario.browser.activity.UCropActivity;
import com.prisario.browser.activity.base.WebBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.ThemePickerDialog;
import app.util.BackgroundExecutor;
import corner.ViewCornerHelper;
import decor.SpacingDecoration;
import theme.Theme;
import o6.ThemeDataManager;
import theme.ThemeManager;
import app.tabs.ThemeAwareFragment;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.Logger;
import util.ScreenUtils;
import util.StringUtils;
import util.ToastUtils;
import util.ViewUtils;
import theme3.ThemeAwareView;
import app.crop2.ImageCropper;
import app.ui.util.ImageLoader;

public class CustomThemeFragment extends ThemeAwareFragment {

   public static CustomThemeFragment newInstance() {
      return new CustomThemeFragment();
   }

   /**
    * Holds the theme list. It is null until initViews runs, which is why onThemeChanged checks it
    * before refreshing.
    */
   private ThemeGridAdapter adapter;

   private RecyclerView recyclerView;

   /**
    * Six dp converted to pixels in initViews and passed to ViewCornerHelper by each holder.
    */
   private int spacing;

   /**
    * Three columns on phones and four on tablets, plus one more when night is true; for example, a
    * tablet in night mode gets 5. onConfigurationChanged uses the same method, so both paths agree
    * on the span count.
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

   /**
    * Sends the image from the request-1 result to the cropper with request code 2, so the cropped
    * file comes back through the second branch of onActivityResult. The output is capped at the
    * screen size and locked to the screen's aspect ratio; a 1080x2400 screen gives a 1080:2400
    * crop. The maximum bitmap size is set to the screen height.
    */
   private void startCrop(Intent data) {
      int width = ScreenUtils.getScreenWidth(activity);
      int height = ScreenUtils.getScreenHeight(activity);
      ImageCropper.CropOptions options = new ImageCropper.CropOptions();
      options.setMaxBitmapSize(height);
      // The crop output goes to a new time-named file from the image loader, so each custom theme
      // keeps its own image.
      ImageCropper.of(data.getData(), Uri.fromFile(ImageLoader.getTempFile())).withMaxSize(width, height)
            .withAspectRatio(width, height).withOptions(options).start(activity, UCropActivity.class, this, 2);
   }

   @Override protected int getLayoutId() {
      return R.layout.fragment_theme_custom;
   }

   @Override protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
      spacing = DensityUtils.dp2px(activity, 6f);
      recyclerView = view.findViewById(R.id.fragment_theme_grid_view);
      // The span count is chosen from the night mode at creation time; onConfigurationChanged
      // recomputes it later.
      GridLayoutManager mLayoutManager = new GridLayoutManager(activity, columnCount(activity, nightMode));
      recyclerView.setLayoutManager(mLayoutManager);
      // The gap between cells equals the RecyclerView's own left padding.
      recyclerView.addItemDecoration(new SpacingDecoration(recyclerView.getPaddingLeft()));
      // The adapter starts with no list, so only the leading cell has content until
      // onAsyncDataLoaded supplies the themes.
      adapter = new ThemeGridAdapter();
      recyclerView.setAdapter(adapter);
      registerBus();
   }

   @Override public void unregisterBus() {
      super.unregisterBus();
   }

   @Override protected Object getAsyncData() {
      // Reads the saved skin themes through the theme helper, cast to ThemeAwareView.
      ThemeAwareView awareView = (ThemeAwareView) ThemeManager.getInstance().getAdHelper();
      return awareView.loadSkinThemes();
   }

   @Override protected void onAsyncDataLoaded(Object data) {
      // data is the theme list returned by getAsyncData
      List<WebDefaultTheme> themes = (List<WebDefaultTheme>) data;
      // Replaces the list reference and redraws the whole grid.
      adapter.setThemes(themes);
   }

   /**
    * Takes the given theme out of the grid, out of the host's custom list and out of the theme
    * view's invalid-URL record. If it matches the applied style, the current theme is reapplied
    * off the main thread and the list is saved on the main thread. Otherwise the first cell is
    * refreshed and the list is saved at once.
    */
   public void applyTheme(WebDefaultTheme theme) {
      adapter.removeTheme(theme);
      final ThemeAwareView themeView = (ThemeAwareView) ThemeManager.getInstance().getAdHelper();
      themeView.clearInvalidThemeUrl(theme);
      if (StringUtils.isSameTheme(theme, ThemeManager.getInstance().getAdStyle())) {
         final WebDefaultTheme currentTheme = (WebDefaultTheme) themeView.getCurrentTheme();
         final Theme currentTheme2 = ThemeManager.getInstance().getAdStyle();
         // Copies the style's accent into the current theme only when the secondary accent differs
         // from it.
         if (currentTheme2.getSecondaryAccentColor() != currentTheme2.getAccentColor()) {
            currentTheme.setAccentColor(currentTheme2.getAccentColor());
         }
         BackgroundExecutor.execute(new Runnable() {
            @Override public void run() {
               // Type 999 themes go to ThemeDataManager as a copy typed 999, and other types are
               // applied directly as the ad style. Both branches post the same list save to the
               // main thread, so the save can run before or after that apply.
               if (currentTheme2.getType() == 999) {
                  activity.runOnUiThread(() -> refreshThemes(themeView));
                  ThemeDataManager.getInstance().setTheme(currentTheme.copyAsType(999));
               } else {
                  activity.runOnUiThread(() -> refreshThemesAlt(themeView));
                  ThemeManager.getInstance().applyAdStyle(currentTheme);
               }
            }

            private void refreshThemes(ThemeAwareView themeView) {
               themeView.saveSkinThemes(adapter.getThemes());
            }

            private void refreshThemesAlt(ThemeAwareView themeView) {
               themeView.saveSkinThemes(adapter.getThemes());
            }
         });
      } else {
         // Refreshes only position 0, the leading cell, with the partial payload.
         adapter.notifyItemRangeChanged(0, 1, "updateState");
         themeView.saveSkinThemes(adapter.getThemes());
      }
   }

   /**
    * Request 1 is the image pick started from a grid cell, and request 2 is the crop started by
    * startCrop. Results that are not RESULT_OK, or that carry no intent, are ignored.
    */
   @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      if (requestCode == 1) {
         if (resultCode == Activity.RESULT_OK && intent != null) {
            activity.runOnUiThread(() -> startCrop(intent));
         }
      } else if (requestCode == 2) {
         if (resultCode == Activity.RESULT_OK && intent != null) {
            Uri uri = ImageCropper.getOutputUri(intent);
            // A missing output URI leaves path null, and the background task then shows the
            // pick-error toast and stops.
            final String path = (uri != null) ? uri.getPath() : null;
            BackgroundExecutor.execute(new Runnable() {
               @Override public void run() {
                  if (path == null) {
                     ToastUtils.showToast(activity.getApplicationContext(), R.string.app_theme_pick_error);
                     return;
                  }

                  ThemeAwareView themeView = (ThemeAwareView) ThemeDataManager.getInstance().getCurrentView();

                  // Builds a picture theme from the cropped file, with accent and text colours
                  // both set to ThemeManager.defaultColor.
                  WebDefaultTheme customTheme = themeView.createPictureTheme();
                  customTheme.setSkinPath(path);
                  customTheme.setAccentColor(ThemeManager.defaultColor);
                  customTheme.setTextColor(ThemeManager.defaultColor);
                  // The grid and style changes are handed back to the main thread.
                  activity.runOnUiThread(() -> applyPickedTheme(customTheme, themeView));
               }

               private void applyPickedTheme(WebDefaultTheme customTheme, ThemeAwareView themeView) {
                  // The grid gets a type-2 copy at its front, while the uncopied theme becomes the
                  // applied style. The list is saved after the insert, so the save includes the
                  // new entry.
                  WebDefaultTheme newTheme = customTheme.copyAsType(2);
                  adapter.addTheme(newTheme);
                  ThemeManager.getInstance().applyAdStyle(customTheme);
                  themeView.saveSkinThemes(adapter.getThemes());
               }
            });
         }
      }
   }

   /**
    * Replaces the layout manager only when the column count changes; for example, turning night
    * mode on for a phone moves it from 3 to 4. An unchanged count keeps the current manager.
    */
   @Override public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      int columnCount = columnCount(activity, nightMode);
      GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
      if (manager == null || manager.getSpanCount() != columnCount) {
         GridLayoutManager mLayoutManager = new GridLayoutManager(activity, columnCount);
         recyclerView.setLayoutManager(mLayoutManager);
      }
   }

   @Override public void onThemeChanged() {
      super.onThemeChanged();
      if (adapter != null) {
         // Sends the "updateState" payload to every row, so only check marks and the add cell's
         // state are redrawn.
         adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
      }
   }

   /**
    * A cell whose whole view launches the system image picker with request code 1. It has no bind
    * step and no data of its own.
    */
   private class PickHolder extends RecyclerView.ViewHolder {

      public PickHolder(View itemView) {
         super(itemView);
         itemView.setOnClickListener(this::openPicker);
         ViewCornerHelper.apply(itemView.findViewById(R.id.fragment_theme_cover_cardview), spacing);
      }

      private void openPicker(View view) {
         try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // If no activity can handle the pick, the exception is caught and a toast is shown
            // instead.
            startActivityForResult(intent, 1);
         } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.prompt_no_file_manage);
            Logger.error("AddHolder", e);
         }

      }

   }

   /**
    * An add cell with two alternative layouts switched by bindState; only its pick button opens
    * the picker.
    */
   private class AddHolder extends RecyclerView.ViewHolder {
      private View primaryView, secondaryView, pickButton;

      public AddHolder(View itemView) {
         super(itemView);
         primaryView = itemView.findViewById(R.id.item_theme_add_primary);
         secondaryView = itemView.findViewById(R.id.item_theme_add_secondary);
         pickButton = itemView.findViewById(R.id.item_theme_add);
         pickButton.setOnClickListener(this::openPicker);
      }

      private void openPicker(View view) {
         try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 1);
         } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.prompt_no_file_manage);
            Logger.error("AddHolder", e);
         }
      }

      /**
       * With zero themes, the primary layout shows and the button gets a circle drawable in the
       * current accent colour, with 0x33FFFFFF as its second colour and 30dp as its size value.
       * Any other count shows the secondary layout.
       */
      public void bindState(int count) {
         if (count == 0) {
            primaryView.setVisibility(View.VISIBLE);
            secondaryView.setVisibility(View.GONE);
            Theme currentTheme = ThemeManager.getInstance().getAdStyle();
            Drawable background = DrawableUtils.createCircleDrawable(currentTheme.getAccentColor(), 0x33FFFFFF,
                  DensityUtils.dp2px(activity, 30));
            ViewUtils.setBackground(pickButton, background);
         } else {
            primaryView.setVisibility(View.GONE);
            secondaryView.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * One theme cell: a tap opens the theme selection screen, and a long press opens
    * ThemePickerDialog.
    */
   private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
      private final ImageView imageView, checkView;
      private WebDefaultTheme theme;

      public ThemeHolder(View itemView) {
         super(itemView);
         imageView = itemView.findViewById(R.id.item_theme_image_view);
         checkView = itemView.findViewById(R.id.item_theme_check);

         imageView.setOnLongClickListener(this);
         imageView.setOnClickListener(this);
         ViewCornerHelper.apply(imageView, spacing);
      }

      @Override public void onClick(View view) {
         openTheme(theme);
      }

      public void bind(WebDefaultTheme theme) {

         this.theme = theme;
         // Preview 0 can be a Drawable, an Integer resource id, or any other object whose string
         // form is loaded as a URL.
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
         // The mark is set again on every full bind, because recycled holders keep their previous
         // state.
         updateSelection();
      }

      public void updateSelection() {
         Theme currentTheme = ThemeManager.getInstance().getAdStyle();
         // The check mark is hidden when the applied style is dark or is a different theme.
         // Otherwise it is shown, tinted, and framed with a 2dp border of 6dp corner radius in the
         // style's accent colour.
         if ((currentTheme != null && currentTheme.isDark()) || !StringUtils
               .isSameTheme(theme, currentTheme)) {
            ViewUtils.setHidden(checkView, true);
         } else {
            ViewUtils.setHidden(checkView, false);
            ImageViewCompat.setImageTintList(checkView, ColorStateList.valueOf(currentTheme.getAccentColor()));
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(DensityUtils.dp2px(activity, 2), currentTheme.getAccentColor());
            shape.setCornerRadius(DensityUtils.dp2px(activity, 6));

            checkView.setBackground(shape);
         }
      }

      public void openTheme(WebDefaultTheme theme) {
         // The selection screen receives a type-2 copy together with all of the host's themes.
         // Outside OnlineThemeActivity nothing happens.
         WebDefaultTheme newTheme = theme.copyAsType(2);
         if (activity instanceof OnlineThemeActivity) {
            List<WebDefaultTheme> themes = ((OnlineThemeActivity) activity).getAllThemes();
            ActivityThemeSelect.start(activity, themes, newTheme);
         }
      }

      @Override public boolean onLongClick(View view) {
         if (activity instanceof WebBaseActivity) {
            ThemePickerDialog.newInstance(theme).show(((WebBaseActivity) activity).getSupportFragmentManager(), null);
         }
         // Returning true consumes the long press, so it does not also count as a tap.
         return true;
      }
   }

   /**
    * Position 0 is the leading cell and theme i sits at position i + 1; every index conversion
    * below keeps this offset.
    */
   private class ThemeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private List<WebDefaultTheme> themes;

      @Override public int getItemCount() {
         return ListUtils.size(themes) + 1;
      }

      /**
       * Position 0 is type 1 and is built as a PickHolder; every other position is type 2 and is
       * built as a ThemeHolder.
       */
      @Override public int getItemViewType(int position) {
         if (position == 0) {
            return 1;
         }
         return 2;
      }

      public void addTheme(WebDefaultTheme theme) {
         if (this.themes == null) {
            this.themes = new ArrayList<>();
         }
         // New themes go to list index 0, which is adapter position 1, just after the leading
         // cell.
         this.themes.add(0, theme);

         notifyItemInserted(1);
         if (activity instanceof OnlineThemeActivity) {
            ((OnlineThemeActivity) activity).addCustomTheme(theme);
         }
      }

      public List<WebDefaultTheme> getThemes() {
         return themes;
      }

      /**
       * Finds the theme by indexOf; an absent theme or a null list changes nothing. Otherwise the
       * list index is shifted by one for the notification, so index 2 is adapter position 3.
       */
      public void removeTheme(WebDefaultTheme theme) {
         if (themes != null) {
            int i = themes.indexOf(theme);
            if (i >= 0) {
               themes.remove(i);
               notifyItemRemoved(i + 1);
               if (activity instanceof OnlineThemeActivity) {
                  ((OnlineThemeActivity) activity).removeCustomTheme(theme);
               }
            }
         }
      }

      public void setThemes(List<WebDefaultTheme> list) {
         this.themes = list;
         notifyDataSetChanged();
      }

      @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         int count = ListUtils.size(themes);
         if (holder instanceof AddHolder) {
            AddHolder addHolder = (AddHolder) holder;
            addHolder.bindState(count);
            return;
         }
         if (holder instanceof ThemeHolder) {
            ThemeHolder themeHolder = (ThemeHolder) holder;
            // Theme holders read list index position - 1.
            themeHolder.bind(themes.get(position - 1));
            return;
         }
      }

      @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
            @NonNull List<Object> payloads) {
         // The "updateState" payload redraws only state without reloading images. Any other
         // payload falls back, through the base class, to the full bind.
         if (payloads.contains("updateState")) {
            int count = ListUtils.size(themes);
            if (holder instanceof AddHolder) {
               AddHolder addHolder = (AddHolder) holder;
               addHolder.bindState(count);
               return;
            }
            if (holder instanceof ThemeHolder) {
               ThemeHolder themeHolder = (ThemeHolder) holder;
               themeHolder.updateSelection();
            }
         } else {
            super.onBindViewHolder(holder, position, payloads);
         }
      }

      /**
       * Type 0 builds an AddHolder, type 1 a PickHolder, and any other type a ThemeHolder.
       */
      @Override public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         if (viewType == 0) {
            return new AddHolder(activity.getLayoutInflater().inflate(R.layout.fragment_theme_add_i, parent, false));
         }
         if (viewType == 1) {
            return new PickHolder(activity.getLayoutInflater().inflate(R.layout.fragment_theme_add, parent, false));
         }
         return new ThemeHolder(activity.getLayoutInflater().inflate(R.layout.item_theme, parent, false));
      }
   }
}
