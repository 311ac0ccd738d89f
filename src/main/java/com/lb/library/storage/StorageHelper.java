/*
 * Lists the paths of mounted storage volumes by calling StorageManager's getVolumePaths and
 * getVolumeState through reflection, with the external storage directory always at index 0.
 * Results are kept in the static cachedPaths list. The nested broadcast receiver empties that list
 * before notifying every registered StorageListener, so the next getStoragePaths call scans again.
 */
package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;

import storage.StorageListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import reflect.support.ReflectUtils;

import util.Logger;

public class StorageHelper
{
    private static final List<String> cachedPaths = new ArrayList<String>(2);
    private static StorageBroadcastReceiver receiver;

    private static List<StorageListener> listeners = new ArrayList<>();


    /**
     * Gets the paths of all mounted storage volumes, with the external storage directory first.
     *
     * @param context The {@link Context}.
     * @return The paths of all mounted storage.
     */
    public static List<String> getStoragePaths(Context context)
    {
        // The cache is reused only when it holds paths and the receiver field is set; otherwise
        // every call rescans.
        if(cachedPaths.isEmpty() || receiver == null)
        {
            List<String> paths = new ArrayList<>();

            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // A reflection failure is logged and leaves paths as collected so far, possibly empty.
            // An empty list then falls back to the external storage directory alone.
            try
            {
                Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths", new Class[0]);
                String[] volumePaths = (String[]) ReflectUtils.invoke(getVolumePaths, storageManager, new Object[]{});

                if (volumePaths != null)
                {
                    Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                    for (String volumePath : volumePaths)
                    {
                        String volumeState = (String) ReflectUtils.invoke(getVolumeState, storageManager, new Object[]{volumePath});
                        if (Environment.MEDIA_MOUNTED.equals(volumeState))
                        {
                            paths.add(volumePath);
                        }
                    }
                }
            } catch (Exception e)
            {
                Logger.d("FileUtil", e);
            }
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            if(paths.isEmpty())
            {
                paths.add(sdcard);
            }
            else
            {
                // Example: mounted [A, sdcard] becomes [sdcard, A]. If sdcard was not among the
                // mounted paths, remove does nothing and it is still inserted first.
                paths.remove(sdcard);
                paths.add(0, sdcard);
            }


            // The final cache list is refilled in place. The caller gets the separate paths list,
            // so editing it never touches the cache.
            cachedPaths.clear();
            cachedPaths.addAll(paths);

            return paths;
        }
        else
        {
            return new ArrayList<>(cachedPaths);
        }
    }


    public static class StorageBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            cachedPaths.clear();

            for(StorageListener storageListener : listeners)
            {
                storageListener.onStorageChanged();
            }
        }
    }

}
