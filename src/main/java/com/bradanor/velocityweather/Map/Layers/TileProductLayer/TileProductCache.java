/*
 * Trims app storage in four directories: the cache dir, the databases dir beside it, the external
 * cache dir and the files dir. For each one it sums the bytes of the files directly inside, and
 * deletes the whole directory when that sum exceeds 5 MiB. Each directory has its own try block,
 * so a failure in one is printed and the next one is still checked.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class TileProductCache {

    public static void clearCache(Context context) {
        try {
            // clean up context.getCacheDir()
            File cacheDir = context.getCacheDir();
            long cacheSize = calculateDirectorySize(cacheDir);
            // 5 * 1024 * 1024 is 5,242,880 bytes, and a directory must hold more than this in
            // top-level files to be deleted.
            long fiveMegs = 5 * 1024 * 1024;

            if (cacheSize > fiveMegs && cacheDir != null && cacheDir.isDirectory()) {
                // The directory itself is removed along with its contents, not just emptied.
                deleteRecursively(cacheDir);
                Log.e("Cache", "context.getCacheDir() cleared");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // clean up the databases directory next to the cache dir
            File cacheDirParent = new File(context.getCacheDir().getParent());
            File databasesDir = new File(cacheDirParent, "databases");
            long databasesSize = calculateDirectorySize(databasesDir);
            long fiveMegs = 5 * 1024 * 1024;

            if (databasesSize > fiveMegs && databasesDir.isDirectory()) {
                deleteRecursively(databasesDir);
                Log.e("Cache", "databasesDir cleared");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //cleanup ExternalCacheDir
            File externalCacheDir = context.getExternalCacheDir();
            // A null external cache dir makes calculateDirectorySize throw, and the catch below
            // ends this step.
            long externalCacheSize = calculateDirectorySize(externalCacheDir);
            long fiveMegs = 5 * 1024 * 1024;

            if (externalCacheSize > fiveMegs && externalCacheDir != null && externalCacheDir.isDirectory()) {
                deleteRecursively(externalCacheDir);
                Log.e("Cache", "context.getExternalCacheDir() cleared");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //cleanup getFilesDir
            File filesDir = context.getFilesDir();
            long externalCacheSize = calculateDirectorySize(filesDir);
            long fiveMegs = 5 * 1024 * 1024;

            if (externalCacheSize > fiveMegs && filesDir != null && filesDir.isDirectory()) {
                deleteRecursively(filesDir);
                Log.e("Cache", "context.getFilesDir() cleared");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth-first before the directory itself. It returns false at the first
     * child that cannot be deleted, and a null file also returns false.
     */
    private static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (String child : children) {
                boolean success = deleteRecursively(new File(file, child));
                if (!success) {
                    return false;
                }
            }
        }
        return file != null && file.delete();
    }

    // Sums only the files directly inside dir, not subdirectories.
    private static long calculateDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File entry : files) {
                if (entry.isFile()) {
                    size += entry.length();
                }
            }
        }
        return size;
    }

}
