/*
 * Assorted helpers for the media screens. They restrict and colour EditText fields, check the
 * storage-access state, ask the media scanner to index a file, and total item sizes. They also
 * turn MediaSet and MediaItem data into display titles and names. getDisplayName and
 * getVideoSizeLimit read SettingsManager.getInstance(), so their output changes when the suffix or
 * video-size setting changes, and the title lookups use the context from AppContext rather than a
 * passed one.
 */
package app.music.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

import androidx.documentfile.provider.DocumentFile;
import app.resources.StringRes;
import util.AppContext;
import util.FileUtils;
import util.ToastUtils;

public class EditTextUtil {
    public static void limitFileNameInput(final EditText editText, final Context context) {
        // setFilters replaces any filters the field already had; the 120 cap here and the 120
        // threshold in the watcher below must change together.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120), new InputFilter() {
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
                // Rejects the inserted text when it contains any listed character, or when it
                // contains a double quote anywhere. Returning "" drops the insertion; returning
                // null keeps it unchanged.
                if (Pattern.compile("[\\\\/:*?\"\\.<>|\\n]").matcher(charSequence.toString()).find() || (charSequence.toString() != null && charSequence.toString().contains("\""))) {
                    // The toast shows the raw pattern text as the disallowed characters; one bad
                    // character anywhere drops the whole insertion, so pasting "a.b" inserts
                    // nothing because of the dot.
                    ToastUtils.show(context, String.format(context.getString(StringRes.file_name_invalid_chars), "[\\\\/:*?\"\\.<>|\\n]"));
                    return "";
                }
                return null;
            }
        }});
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Fires on any edit that leaves the text at 120 or more characters, which the
            // LengthFilter makes the most it can reach.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() >= 120) {
                    ToastUtils.show(context, context.getResources().getString(StringRes.input_length_limit, 120));
                }
            }
        });
    }

    /** Cursor in the theme's primary colour (the watch-list rename field); safe to repeat. */
    public static void setup(EditText editText, Context context) {
        setCursorColor(editText, theme.ThemeManager.getInstance().getTheme().getPrimaryColor());
    }

    /** Text in textColor, hint in textColor at 40%, cursor in cursorColor (the URL field of ActivityNetWork). */
    public static void applyColors(EditText editText, int textColor, int cursorColor) {
        editText.setTextColor(textColor);
        // Keeps the RGB of textColor and replaces its alpha with 0x66, e.g. text 0xFF212121 gives
        // hint 0x66212121.
        editText.setHintTextColor((textColor & 0x00FFFFFF) | 0x66000000);
        setCursorColor(editText, cursorColor);
    }

    public static void setCursorColor(EditText editText, int cursorColor) {
        try {
            // Reads private fields of TextView and android.widget.Editor by reflection; if either
            // field is absent or has another type on the running platform, the exception is caught
            // and printed and the cursor keeps its colour.
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            Field cursorDrawableField = TextView.class.getClassLoader().loadClass("android.widget.Editor").getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            Drawable[] cursorDrawables = (Drawable[]) cursorDrawableField.get(editor);
            // Only the first cursor drawable is tinted; SRC_ATOP colours its visible pixels and
            // keeps its shape.
            if (!(cursorDrawables == null || cursorDrawables[0] == null)) {
                cursorDrawables[0].setColorFilter(cursorColor, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only on Android 11 and later when the app neither runs with legacy external storage nor
     * holds all-files access; the SDK check comes first so the two Environment calls, which older
     * releases lack, are never reached there.
     */
    public static boolean needsAllFilesAccess()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()
                && !Environment.isExternalStorageManager();
    }

    public static void scanMediaFile(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Skips zero and negative sizes, so sizes 100, -1 and 50 give 150 here while totalSize gives
     * 149; an empty list gives 0.
     */
    public static long getTotalSize(List<MediaItem> list)
    {
        long totalSize = 0;
        for(MediaItem item : list)
        {
            if(item.getSize()>0)
                totalSize+=item.getSize();
        }

        return totalSize;
    }

    /**
     * The two listed package names get the alternative default set title in getTitle; any other
     * package counts as standard.
     */
    public static boolean isStandardPackage()
    {
        switch (AppContext.get().getContext().getPackageName())
        {
            case "video.player.hd.videoplayer":
            case "com.elift.hdplayer":
                return false;
        }

        return true;
    }

    /**
     * @return title of video item information.
     */
    public static String getTitle(MediaSet mediaSet, MediaItem mediaItem)
    {
        // Set ids -1, -14 and -2 map to string resources, with -1 choosing its resource through
        // isStandardPackage, and positive ids use the set's own name. A null set, id 0 and other
        // negative ids take the title from the item. A loaded item gives the document name of its
        // cover path, or of its file path when the cover path is empty. An unloaded item gives the
        // file name of its path. mediaItem must be non-null on those item branches.
        if(mediaSet==null)
        {
            if(mediaItem.isLoaded())
            {
                String path = TextUtils.isEmpty(mediaItem.getCoverPath())?mediaItem.getFilePath():mediaItem.getCoverPath();
                return DocumentFile.fromSingleUri(AppContext.get().getContext().getApplicationContext(), Uri.parse(path)).getName();
            }else
            {
                return FileUtils.getFileName(mediaItem.getFilePath());
            }
        }
        else if(mediaSet.getMediaId()==-1)
            return AppContext.get().getContext().getString(isStandardPackage()?StringRes.media_set_title_default:StringRes.media_set_title_default_alt);
        else if(mediaSet.getMediaId()==-14)
            return AppContext.get().getContext().getString(StringRes.media_set_title_14);
        else if(mediaSet.getMediaId()==-2)
            return AppContext.get().getContext().getString(StringRes.media_set_title_2);
        else if(mediaSet.getMediaId()>0)
            return mediaSet.getName();
        else{
            // Same item-based lookup as the null-set branch above; a change to one should be made
            // to both.
            if(mediaItem.isLoaded())
            {
                String path = TextUtils.isEmpty(mediaItem.getCoverPath())?mediaItem.getFilePath():mediaItem.getCoverPath();
                return DocumentFile.fromSingleUri(AppContext.get().getContext().getApplicationContext(), Uri.parse(path)).getName();
            }else {
                return FileUtils.getFileName(mediaItem.getFilePath());
            }
        }
    }

    /**
     * The base name is the item's category; the extension comes from the network path for network
     * items and from the file path otherwise.
     */
    public static String getDisplayName(MediaItem item)
    {
        String finalName, category = item.getCategory() , fileContainer;
        boolean isAlreadyContain;

        fileContainer = FileUtils.getExtension(item.isNetwork()?item.getNetPath():item.getFilePath(),true);

        if(category != null)
        {
            // If FileUtils.getExtension gave ".mp4", category "movie.mp4" yields "movie.mp4" with
            // suffixes shown and "movie" with them hidden, and "movie" yields "movie.mp4" or
            // "movie". An empty extension makes endsWith true and leaves the name unchanged.
            isAlreadyContain = category.endsWith(fileContainer);

            if(SettingsManager.getInstance().isShowSuffix())
            {
                if(isAlreadyContain)
                    finalName = item.getCategory();
                else
                    finalName = item.getCategory()+fileContainer;
            }else
            {
                if(isAlreadyContain)
                    finalName = category.substring(0, category.length() - fileContainer.length());
                else
                    finalName = item.getCategory();
            }
        }else {
            // A null category gives this fixed literal rather than a string resource.
            finalName = "unKnow";
        }
        return finalName;
    }

    /**
     * Setting values 1 to 4 map to 5, 10, 20 and 30 MiB minus one byte, e.g. 2 gives 10485759; 0
     * and any other value give -1. The largest result fits in an int.
     */
    public static int getVideoSizeLimit() {
        switch (SettingsManager.getInstance().getVideoSize()) {
            case 1:
                return (5 * 1024 * 1024) - 1;
            case 2:
                return (10 * 1024* 1024) - 1;
            case 3:
                return (20 * 1024 * 1024) - 1;
            case 4:
                return (30 * 1024 * 1024) - 1;
            default:
                return -1;
        }
    }

    /**
     * Same value as getVideoSizeLimit under another name.
     */
    public static int getMinSize() {
        return getVideoSizeLimit();
    }

    /** Bytes of all the items (the duplicate screen's total). */
    public static long totalSize(java.util.List<com.prisario.mediaplayer.entity.MediaItem> items) {
        long size = 0;
        for (com.prisario.mediaplayer.entity.MediaItem item : items) {
            size += item.getSize();
        }
        return size;
    }
}
