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

/**
 * Helpers that look up or insert MediaStore rows and share a file to one specific app.
 */
public class ShareUtils {
    public static int getAudioId(Activity activity, File file) {
        int i = -1;
        String[] arrayOfString = new String[]{"_id", "_data", "title", "mime_type", "_display_name"};
        Cursor cursor = activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOfString,
                "_data=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return -1;
        }
        // When several rows match the path, the id of the last row wins. -1 means no match.
        if (cursor.moveToFirst()) {
            do {
                i = cursor.getInt(cursor.getColumnIndex("_id"));
            } while (cursor.moveToNext());
        }
        return i;
    }

    public static int getVideoId(Activity activity, File file) {
        int i = -1;
        String[] arrayOfString = new String[]{"_id", "_data", "title", "mime_type", "_display_name"};
        Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOfString,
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
        ContentValues localContentValues = new ContentValues(4);
        localContentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
        localContentValues.put("mime_type", "audio/*");
        localContentValues.put("_data", path);
        // Returns the new row's URI, or null if the insert fails.
        return AppContext.getInstance().getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localContentValues);
    }

    public static Uri insertVideo(String path) {
        ContentValues localContentValues = new ContentValues(4);
        localContentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
        localContentValues.put("mime_type", "video/*");
        localContentValues.put("_data", path);
        return AppContext.getInstance().getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
    }

    public static Uri queryUriForAudio(Activity activity, File file) {
        int id = getAudioId(activity, file);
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
        Intent localIntent1 = new Intent("android.intent.action.SEND");
        localIntent1.setType(type);
        PackageManager localPackageManager = AppContext.getInstance().getContext().getPackageManager();
        // Looks for an activity in the target package that accepts a SEND of this type. The loop
        // leaves localObject2 as null when none matches.
        Iterator localIterator1 = localPackageManager.queryIntentActivities(localIntent1, 0).iterator();
        ResolveInfo localObject2;
        ResolveInfo localResolveInfo2;
        do {
            boolean bool = localIterator1.hasNext();
            localResolveInfo2 = null;
            if (!bool) {
                localObject2 = localResolveInfo2;
                break;
            }
            localObject2 = (ResolveInfo) localIterator1.next();
        } while (!packageName.equals(localObject2.activityInfo.packageName));
        // Falls back to the package's launcher activity when it has no matching SEND handler.
        if (localObject2 == null) {
            Intent localIntent2 = new Intent("android.intent.action.MAIN");
            localIntent2.addCategory("android.intent.category.LAUNCHER");
            Iterator localIterator2 = localPackageManager.queryIntentActivities(localIntent2, 0).iterator();
            do {
                if (!localIterator2.hasNext()) {
                    break;
                }
                ResolveInfo localResolveInfo1 = (ResolveInfo) localIterator2.next();
                if (packageName.equals(localResolveInfo1.activityInfo.packageName)) {
                    localObject2 = localResolveInfo1;
                    break;
                }
            } while (true);
        }
        // The app is not installed: the dialog offers a store link.
        if (localObject2 == null) {
            AlertDialog localAlertDialog = new AlertDialog.Builder(activity, StyleRes.dialog_theme).create();
            localAlertDialog.setMessage(activity.getString(StringRes.app_not_installed));
            localAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringRes.download), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            localAlertDialog.show();
            return;
        }

        Uri uri = null;
        Intent in = new Intent("android.intent.action.SEND");
        in.setType(type);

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
            uri = Uri.fromFile(new File(filePath));
        }
        in.putExtra(Intent.EXTRA_STREAM, uri);
        // The class is set to the resolved activity, so the chooser can only target that app's
        // activity. With the launcher fallback, that activity may not handle SEND.
        in.setClassName(packageName, localObject2.activityInfo.name);
        activity.startActivity(Intent.createChooser(in, "share to"));
    }
}
