/*
 * Configures the status and navigation bars of a window. setFlag flips system-UI visibility bits
 * on the decor view, and the public methods funnel into a few cores. makeTransparent lays content
 * under a transparent status bar, and setLightStatusBar and setLightNavBar switch icon contrast by
 * API level. setStatusBarColor and applyStatusBar set colours and flags, while
 * applyStatusBarHeight and fitStatusBar make room for the bar inside a view. Many public methods
 * are plain aliases of these cores. The bar height comes from cachedHeight when it is positive,
 * otherwise from ScreenUtils.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import util.ScreenUtils;

public class StatusBarUtils {
  /**
   * -1 means unset. Only positive values are used, so 0 also falls back to ScreenUtils.
   */
  public static int cachedHeight = -1;
  
  public static int getStatusBarHeight(Context context) {
    int height = cachedHeight;
    if (height > 0)
      return height; 
    return ScreenUtils.getStatusHeight(context);
  }

  /**
   * Reads, changes and writes back the whole flag set so other visibility bits survive; on false
   * the bit is masked out.
   */
  private static void setFlag(Window window, int flag, boolean on) {
    View decor = window.getDecorView();
    int flags = decor.getSystemUiVisibility();
    decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
  }

  /** Lets the content draw behind a transparent status bar. */
  /** Same as makeTransparent(activity.getWindow()). */
  public static void makeTransparent(Activity activity) {
    makeTransparent(activity.getWindow());
  }

  public static void makeTransparent(Window window) {
    // Translucent status must be off and the draw flag on, or setStatusBarColor has no effect.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // LAYOUT_FULLSCREEN lets content run under the status bar; LAYOUT_STABLE keeps the insets
    // steady when bars hide.
    setFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
    window.setStatusBarColor(Color.TRANSPARENT);
  }

  public static void initWindow(Window window) {
    // initWindow, init, initStatusBar, both setTranslucent overloads and setTranslucentStatusBar
    // all end in makeTransparent.
    makeTransparent(window);
  }

  public static void init(Activity activity) {
    makeTransparent(activity.getWindow());
  }

  public static void initStatusBar(Activity activity) {
    makeTransparent(activity.getWindow());
  }

  public static void setTranslucent(Activity activity) {
    makeTransparent(activity.getWindow());
  }

  public static void setTranslucentStatusBar(Activity activity) {
    makeTransparent(activity.getWindow());
  }

  public static void setTranslucent(Activity activity, boolean translucent) {
    // false does nothing; an earlier makeTransparent is not undone.
    if (translucent) {
      makeTransparent(activity.getWindow());
    }
  }

  /** light: dark icons on a light status bar. */
  public static void setLightStatusBar(Window window, boolean light) {
    // The light-status flag exists from API 23; older devices skip the call and keep their icons.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      setFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }
  }

  public static void setLightStatusBar(Activity activity, boolean light) {
    setLightStatusBar(activity.getWindow(), light);
  }

  public static void setLightMode(Activity activity, boolean light) {
    setLightStatusBar(activity.getWindow(), light);
  }

  public static void applyLightMode(Activity activity, boolean light) {
    setLightStatusBar(activity.getWindow(), light);
  }

  public static void setStatusBarLight(Activity activity, boolean light) {
    setLightStatusBar(activity.getWindow(), light);
  }

  public static void setStatusBarLightMode(Activity activity, boolean light) {
    setLightStatusBar(activity.getWindow(), light);
  }

  /** light: dark buttons on a light navigation bar. */
  public static void setLightNavBar(Activity activity, boolean light) {
    // The light-navigation flag exists from API 26 only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setFlag(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
  }

  public static void setStatusBarColor(Window window, int color, boolean light) {
    // The draw flag comes before the colour, which is ignored without it.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(color);
    setLightStatusBar(window, light);
  }

  public static void setStatusBarColor(Activity activity, int color, boolean light) {
    setStatusBarColor(activity.getWindow(), color, light);
  }

  /**
   * Same as the (color, light) overload with the two parameters swapped.
   */
  public static void setStatusBarColor(Activity activity, boolean light, int color) {
    setStatusBarColor(activity.getWindow(), color, light);
  }

  public static void applyStatusBar(Activity activity, int color, boolean light) {
    setStatusBarColor(activity.getWindow(), color, light);
  }

  public static void setNavigationBarColor(Activity activity, int color, boolean light) {
    // Unlike setStatusBarColor, this does not add the draw-backgrounds flag, so the colour shows
    // only if that flag is already set.
    activity.getWindow().setNavigationBarColor(color);
    setLightNavBar(activity, light);
  }

  public static void applyNavigationBar(Window window) {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setNavigationBarColor(Color.TRANSPARENT);
  }

  public static void setTranslucentNavigation(Activity activity, boolean translucent) {
    if (translucent) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
      // Also lays content out under the navigation bar; false leaves the window unchanged.
      setFlag(activity.getWindow(), View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, true);
    }
  }

  /** transparent status bar with light (dark icon) style when light; color behind it. */
  public static void setTransparentStatusBar(Activity activity, boolean light, int color) {
    makeTransparent(activity.getWindow());
    // Replaces the transparent colour from makeTransparent while its layout flags stay.
    activity.getWindow().setStatusBarColor(color);
    setLightStatusBar(activity.getWindow(), light);
  }

  /** fullscreen: hides the status bar; light: dark icons. */
  public static void applyStyle(Activity activity, boolean light, boolean fullscreen) {
    makeTransparent(activity.getWindow());
    setLightStatusBar(activity.getWindow(), light);
    if (fullscreen) {
      // FLAG_FULLSCREEN is only added, never cleared, so false does not bring a hidden bar back.
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  public static void setFullScreen(Window window) {
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Both the window flag and the system-UI fullscreen bits are set, hiding the bar and laying
    // content under it.
    setFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN, true);
  }

  /**
   * Window of a dialog: light status bar icons, status bar color, drawn behind the bars when
   * fullscreen, dimmed behind when dim, navigation bar color.
   */
  public static void applyStatusBar(Window window, boolean light, int statusBarColor, boolean fullscreen, boolean dim, int navigationBarColor) {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(statusBarColor);
    window.setNavigationBarColor(navigationBarColor);
    setLightStatusBar(window, light);
    // fullscreen only adds the layout flags; false does not clear ones set earlier.
    if (fullscreen) {
      setFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
    }
    // Unlike fullscreen, dim is applied both ways.
    if (dim) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
  }

  public static void setupSystemBars(Window window, boolean light, int statusBarColor, boolean fullscreen, boolean dim, int navigationBarColor) {
    applyStatusBar(window, light, statusBarColor, fullscreen, dim, navigationBarColor);
  }

  /** Gives a spacer view the height of the status bar. */
  public static void applyStatusBarHeight(View view) {
    if (view == null) {
      return;
    }
    ViewGroup.LayoutParams params = view.getLayoutParams();
    int height = getStatusBarHeight(view.getContext());
    // A view without layout params gets new match-parent ones with the bar height; existing params
    // keep their width.
    if (params == null) {
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    } else {
      params.height = height;
      view.setLayoutParams(params);
    }
  }

  public static void fitStatusSpace(View view) {
    applyStatusBarHeight(view);
  }

  public static void setStatusBarView(View view) {
    applyStatusBarHeight(view);
  }

  /** Draws behind transparent status and navigation bars. */
  public static void setTranslucentBars(Activity activity) {
    makeTransparent(activity.getWindow());
    // makeTransparent leaves the navigation bar alone, so it is made transparent here; the
    // draw-backgrounds flag was already added.
    activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
  }

  public static void prepareWindow(Activity activity) {
    setTranslucentBars(activity);
  }

  /** Status bar: lightStatus icons and statusColor; navigation bar: lightNav buttons and navColor. */
  public static void setSystemBarColors(Activity activity, boolean lightStatus, int statusColor, boolean lightNav, int navColor) {
    setStatusBarColor(activity.getWindow(), statusColor, lightStatus);
    // setNavigationBarColor adds no draw flag, but setStatusBarColor has just added it to the same
    // window.
    setNavigationBarColor(activity, navColor, lightNav);
  }

  public static void configureBars(Activity activity, boolean lightStatus, int statusColor, boolean lightNav, int navColor) {
    setSystemBarColors(activity, lightStatus, statusColor, lightNav, navColor);
  }

  public static void setBarStyle(Activity activity, boolean lightStatus, int statusColor, boolean lightNav, int navColor) {
    setSystemBarColors(activity, lightStatus, statusColor, lightNav, navColor);
  }

  public static void setStatusBarStyle(Activity activity, boolean lightStatus, int statusColor, boolean lightNav, int navColor) {
    setSystemBarColors(activity, lightStatus, statusColor, lightNav, navColor);
  }

  /**
   * Window of a dialog: status bar icons and colour, navigation bar icons, drawn behind the bars
   * when fullscreen, navigation bar colour (subtitle dialogs).
   */
  public static void applySystemBars(Window window, boolean lightStatus, int statusColor, boolean lightNav, boolean fullscreen, int navColor) {
    // dim is passed as false, so these windows always have FLAG_DIM_BEHIND cleared.
    applyStatusBar(window, lightStatus, statusColor, fullscreen, false, navColor);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The navigation icon flag goes straight onto this window, on API 26 and up.
      setFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, lightNav);
    }
  }

  /** As applySystemBars; backgroundColor is the colour of a window that has no navigation bar colour. */
  public static void setStatusBarStyle(Window window, int statusColor, int navColor, boolean lightStatus, boolean lightNav, int backgroundColor) {
    // A navColor of 0, which is also Color.TRANSPARENT, counts as unset and backgroundColor is
    // used instead; fullscreen is always false here.
    applySystemBars(window, lightStatus, statusColor, lightNav, false, navColor != 0 ? navColor : backgroundColor);
  }

  public static void fitStatusBar(View view) {
    if (view != null) {
      // Adds the bar height on top of the existing top padding, so each call pads again.
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(view.getContext()), view.getPaddingRight(), view.getPaddingBottom());
    }
  }
}
