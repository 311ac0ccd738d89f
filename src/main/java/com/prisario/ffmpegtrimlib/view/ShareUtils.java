/*
 * Sends a file to one named app. shareToThird first looks in that package for an activity that
 * accepts ACTION_SEND for the MIME type, then falls back to its launcher activity. If neither
 * exists, it shows a dialog that links to the store page. For video or audio types it reuses the
 * MediaStore row whose path matches, or inserts one. Other types are shared as a file Uri. The
 * intent is pinned to the found activity and opened through a chooser.
 */
package com.prisario.ffmpegtrimlib.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringRes;
import res.StyleRes;

import java.io.File;
import java.util.Iterator;

import util.AppContext;

public class ShareUtils {
    public static int getAudioId(Activity activity, File file) {
        // Matches rows on the absolute path in _data and keeps the id of the last row. It returns
        // -1 when there is no cursor or no row.
        int i = -1;
        String[] projection = new String[]{"_id", "_data", "title", "mime_type", "_display_name"};
        Cursor cursor = activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                "_data=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return -1;
        }
        if (cursor.moveToFirst()) {
            do {
                i = cursor.getInt(cursor.getColumnIndex("_id"));
            } while (cursor.moveToNext());
        }
        return i;
    }

    public static int getVideoId(Activity activity, File file) {
        int i = -1;
        String[] projection = new String[]{"_id", "_data", "title", "mime_type", "_display_name"};
        Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                "_data=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return -1;
        }
        if (cursor.moveToFirst()) {
            do {
                i = cursor.getInt(cursor.getColumnIndex("_id"));
            } while (cursor.moveToNext());
        }

        return i;
    }

    public static Uri insertAudio(String path) {
        ContentValues values = new ContentValues(4);
        // date_added is stored in seconds. The returned insert Uri becomes the shared stream.
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
        values.put("mime_type", "audio/*");
        values.put("_data", path);
        return AppContext.getInstance().getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri insertVideo(String path) {
        ContentValues values = new ContentValues(4);
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
        values.put("mime_type", "video/*");
        values.put("_data", path);
        return AppContext.getInstance().getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri queryUriForAudio(Activity activity, File file) {
        int id = getAudioId(activity, file);
        // The -1 sentinel maps to null, which shareToThird takes as the cue to insert a new row.
        // Otherwise the id is appended, giving a Uri such as the base plus "/42".
        if (id == -1) {
            return null;
        }
        Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, "" + id);
    }

    public static Uri queryUriForVideo(Activity activity, File file) {
        int id = getVideoId(activity, file);
        if (id == -1) {
            return null;
        }
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, "" + id);
    }

    public static void shareToThird(final Activity activity, String type, final String packageName, String filePath) {
        // This probe intent is used only to list handlers; a separate intent carries the file.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(type);
        PackageManager packageManager = AppContext.getInstance().getContext().getPackageManager();
        // Looks for an activity in the target package that accepts a SEND of this type. The loop
        // leaves shareTarget as null when none matches.
        Iterator sendHandlers = packageManager.queryIntentActivities(sendIntent, 0).iterator();
        // noMatch is always null. The loop stops at the first handler in packageName, or ends with
        // shareTarget null.
        ResolveInfo shareTarget;
        ResolveInfo noMatch;
        do {
            boolean hasNext = sendHandlers.hasNext();
            noMatch = null;
            if (!hasNext) {
                shareTarget = noMatch;
                break;
            }
            shareTarget = (ResolveInfo) sendHandlers.next();
        } while (!packageName.equals(shareTarget.activityInfo.packageName));
        // The launcher activity found here becomes the explicit target class later, even though it
        // was not listed as a SEND handler.
        if (shareTarget == null) {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            Iterator launchers = packageManager.queryIntentActivities(launcherIntent, 0).iterator();
            do {
                if (!launchers.hasNext()) {
                    break;
                }
                ResolveInfo launcherInfo = (ResolveInfo) launchers.next();
                if (packageName.equals(launcherInfo.activityInfo.packageName)) {
                    shareTarget = launcherInfo;
                    break;
                }
            } while (true);
        }
        // The app is not installed: the dialog offers a store link.
        if (shareTarget == null) {
            // The negative button, labelled download, opens the market page for packageName; the
            // positive button, labelled cancel, only dismisses.
            AlertDialog installDialog = new AlertDialog.Builder(activity, StyleRes.dialog_theme).create();
            installDialog.setMessage(activity.getString(StringRes.app_not_installed));
            installDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringRes.download), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            installDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            installDialog.show();
            return;
        }

        Uri uri = null;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);

        //判断文件是什么类型的
        if (type.contains("video")) {
            uri = ShareUtils.queryUriForVideo(activity, new File(filePath));
            if (uri == null) {
                uri = ShareUtils.insertVideo(filePath);
            }
        } else if (type.contains("audio")) {
            uri = ShareUtils.queryUriForAudio(activity, new File(filePath));
            if (uri == null) {
                uri = ShareUtils.insertAudio(filePath);
            }
        } else {
            // Types that are neither video nor audio are shared as a file: Uri.
            uri = Uri.fromFile(new File(filePath));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Setting the class makes the intent explicit, so the chooser only wraps the one target
        // activity.
        shareIntent.setClassName(packageName, shareTarget.activityInfo.name);
        activity.startActivity(Intent.createChooser(shareIntent, "share to"));
    }
}
