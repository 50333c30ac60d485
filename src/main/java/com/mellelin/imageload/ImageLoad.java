/*
 * Wraps the Universal Image Loader singleton with one cache setup and one set of display options.
 * init must run before displayImage or clearCaches, because it builds the shared options and
 * configures the loader. displayImage then passes each request to the loader with those options.
 * clearCaches empties the memory and disk caches that the configuration installed.
 */
package com.mellelin.imageload;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoad {
    /**
     * Built in init and null until then; every displayImage call passes it to the loader.
     */
    private static DisplayImageOptions squareOptions;
    /**
     * Size ceiling for the LRU memory cache: 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int MEMORY_CACHE_SIZE = 5 * 1024 * 1024;//5MB;
    // Cache ages in seconds
    private static final long MEMORY_CACHE_AGE = 3600L;
    /**
     * One day; LimitedAgeDiscCache drops disk entries older than this.
     */
    private static final long DISK_CACHE_AGE = 86400L;

    /**
     * Prefers a "cache" folder under the app's external files directory. It falls back to internal
     * cache storage when getExternalFilesDir returns null, meaning external storage is
     * unavailable. The mkdir result is ignored, so an existing folder is simply reused.
     */
    private static File getCacheDir(Context context) {
        File cacheDir;
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            cacheDir = context.getCacheDir();
        } else {
            String path = externalDir.getAbsolutePath() + File.separator + "cache";
            cacheDir = new File(path);
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    public static void init(Context context) {
        File cacheDir = getCacheDir(context);

        // Caches in both memory and disk. It clears the target view before each load, so a
        // recycled view does not show its previous image while the new one arrives.
        squareOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .build();

        // Memory entries are evicted by least recent use once 5 MB is exceeded, and they also
        // expire after an hour. Disk entries expire after a day in the chosen directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LimitedAgeMemoryCache<>(new LRULimitedMemoryCache(MEMORY_CACHE_SIZE), MEMORY_CACHE_AGE))
                .discCache(new LimitedAgeDiscCache(cacheDir, DISK_CACHE_AGE))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void displayImage(String source, ImageView imageView) {
        // Fix for images in feeds starting with //
        if (source.startsWith("//")) {
            source = "http:" + source;
        }

        ImageLoader.getInstance().displayImage(source, imageView, squareOptions);
    }

    public static void clearCaches() {
        ImageLoader.getInstance().getMemoryCache().clear();
        ImageLoader.getInstance().getDiscCache().clear();
    }

}
