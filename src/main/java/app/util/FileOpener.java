/*
 * Independent static helpers for views, text, device state and intents. They cover theming a view,
 * turning Chinese characters into pinyin, decoding base64 data URIs, clipboard access and date
 * reformatting. They also check network and GPS, read EditText and raw resources, show the
 * keyboard after a delay, and open folders and links. None keeps state, and several public methods
 * are plain aliases of one another.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.fileutils.AppUtils;
import net.sourceforge.pinyin4j.PinyinHelper;
import util.IoUtils;
import util.KeyboardUtils;
import util.MainThreadExecutor;
import util.StringUtils;
import theme.Theme;
import theme.ThemeManager;

public class FileOpener {
  public static void refreshTheme(View view) {
    applyTheme(view, ThemeManager.getInstance().getTheme());
  }
  
  public static void setContent(View view) {
    refreshTheme(view);
  }
  
  /**
   * The theme argument is not used; ThemeManager.applyTo gets only the view.
   */
  public static void applyTheme(View view, Theme theme) {
    ThemeManager.getInstance().applyTo(view);
  }
  
  public static String toPinyin(String text) {
    // Empty input returns an empty string.
    if (StringUtils.isEmpty(text))
      return ""; 
    StringBuilder stringBuilder = new StringBuilder();
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      // Only characters in U+4E00..U+9FA5, the CJK Unified Ideographs range, are converted;
      // everything else is copied as is.
      if (c >= '一' && c <= '龥') {
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        if (readings.length >= 1) {
          // For a character with several readings, the first one wins. pinyin4j's default format
          // includes the tone digit, so "中a" becomes "zhong1a".
          stringBuilder.append(readings[0]);
        } else {
          // An empty reading list keeps the character itself.
          stringBuilder.append(c);
        } 
      } else {
        stringBuilder.append(c);
      } 
    } 
    return stringBuilder.toString();
  }
  
  public static long base64DecodedLength(String dataUri) {
    // Drops everything up to the first comma, the data URI header. Without a comma, indexOf gives
    // -1 and the whole string is decoded. "data:x;base64,AAAA" yields 3.
    dataUri = dataUri.substring(dataUri.indexOf(",") + 1);
    return Base64.decode(dataUri, 0).length;
  }
  
  public static String getClipboardText(Context context) {
    try {
      // Any exception, such as an item whose getText is null, ends in a null result. An empty clip
      // also gives null.
      ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService("clipboard");
      if (clipboardManager != null) {
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0)
          return clipData.getItemAt(0).getText().toString(); 
      } 
    } catch (Exception exception) {}
    return null;
  }
  
  public static String formatDate(String dateText) {
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    try {
      // If parsing fails, the stack trace is printed and the current date is formatted instead.
      Date date = inputFormat.parse(dateText);
      calendar.setTime(date);
    } catch (ParseException parseException) {
      parseException.printStackTrace();
    } 
    // The output is month/day followed by the short weekday name in the default locale.
    SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd(EE)", Locale.getDefault());
    return outputFormat.format(calendar.getTime());
  }
  
  public static int getNetworkType(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    if (connectivityManager != null) {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected()) {
        // In ConnectivityManager, type 0 is mobile and 1 is Wi-Fi. Any other connected type, or no
        // connection at all, returns -1.
        int i = networkInfo.getType();
        if (i == 0)
          return 0; 
        if (i == 1)
          return 1; 
      } 
    } 
    return -1;
  }
  
  public static String getTextValue(AppCompatEditText editText) {
    Editable editable = editText.getText();
    // A field with no Editable yields null rather than an empty string.
    if (editable == null)
      return null; 
    return editable.toString();
  }
  
  public static String getText(AppCompatEditText editText) {
    return getTextValue(editText);
  }
  
  public static String readText(AppCompatEditText editText) {
    return getTextValue(editText);
  }
  
  public static boolean isGpsEnabled(Context context) {
    LocationManager locationManager = (LocationManager)context.getSystemService("location");
    List<String> list;
    if (locationManager != null) {
      list = locationManager.getAllProviders();
    } else {
      list = null;
    } 
    // Checks only that a GPS provider exists. getAllProviders also lists disabled providers, so a
    // switched-off GPS still returns true.
    if (list != null && list.contains("gps"))
      return true; 
    return false;
  }
  
  public static byte[] base64ToBytes(String dataUri) {
    // Only the jpeg, png and webp prefixes are stripped, wherever they occur. Any other header
    // reaches the decoder, which rejects bad input with IllegalArgumentException.
    dataUri = dataUri.replace("data:image/jpeg;base64,", "");
    dataUri = dataUri.replace("data:image/png;base64,", "");
    dataUri = dataUri.replace("data:image/webp;base64,", "");
    return Base64.decode(dataUri, 0);
  }
  
  public static String readRawResource(Context context, int resId) {
    return IoUtils.readToString(context.getResources().openRawResource(resId));
  }
  
  public static String readRawText(Context context, int resId) {
    return readRawResource(context, resId);
  }
  
  public static void showKeyboard(View view, Activity activity) {
    postIfAlive(view, activity);
  }
  
  public static void postIfAlive(final View view, final Activity activity) {
    // The task runs 200 ms later and checks the activity then, so a destroyed activity gets no
    // keyboard call.
    MainThreadExecutor.getInstance().postDelayed(new Runnable() {
          @Override
          public void run() {
            if (activity.isDestroyed())
              return; 
            KeyboardUtils.showKeyboard(view, activity);
          }
        }, 200L);
  }
  
  public static void copyToClipboard(Context context, String text) {
    ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService("clipboard");
    // A missing clipboard service drops the copy without error.
    ClipData clipData = ClipData.newPlainText("Label", text);
    if (clipboardManager != null)
      clipboardManager.setPrimaryClip(clipData); 
  }

  /**
   * Asks a file manager to show the folder; with none installed nothing opens.
   */
  public static void openFolder(Activity activity, String folder) {
    try {
      // Uri.parse does not validate the string, so the folder path reaches the viewer exactly as
      // given.
      activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(folder), "resource/folder"));
    } catch (ActivityNotFoundException e) {
      // No app shows folders.
    }
  }

  /** Opens the link in an app that views it (AppUtils.openLink). */
  public static void openLink(Context context, String link) {
    AppUtils.openLink(context, link);
  }
}
