/*
 * Sets Glide's global options. The memory cache and bitmap pool are sized by Glide's own
 * MemorySizeCalculator. The disk cache lives in the app's image cache directory, and decoding
 * prefers 32-bit ARGB_8888. No components are registered.
 */
package com.torlanex.android.zuoyejun.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.torlanex.android.zuoyejun.utils.StorageUtils;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();

        int bitmapPoolSize = calculator.getBitmapPoolSize();

        // The calculator's figures are passed through unchanged, so these sizes follow the
        // device's memory class and screen.
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
        // The disk cache is capped at 250 * 1024 * 1024 bytes, which is 250 MB.
        builder.setDiskCache(new DiskLruCacheFactory(StorageUtils.getImageCacheDir(), 250 * 1024 * 1024));
        // Full colour with alpha is preferred over the smaller RGB_565 format, trading memory for
        // quality.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

    }

    @Override
    public void registerComponents(Context context, Glide registry) {
    }
}
