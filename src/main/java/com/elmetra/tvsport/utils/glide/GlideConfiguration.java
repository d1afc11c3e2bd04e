/*
 * Glide module that sets the memory cache size and puts RefererUrlLoader ahead of the built-in
 * loaders for String sources read as InputStream.
 */
package com.elmetra.tvsport.utils.glide;

import android.content.Context;

import app.image.glide.RefererUrlLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

import androidx.annotation.NonNull;

import java.io.InputStream;

/**
 * glide图片缓存配置
 */
@GlideModule
public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Sizes the cache to hold about two full screens of bitmaps, within the calculator's
        // limits based on the device's memory.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2.0F).build();
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));//设置内存缓存大小
    }


    /**
     * Because prepend is used, every String model is offered to RefererUrlLoader before Glide's
     * default String loaders.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // 注册String到InputStream的加载器
        registry.prepend(String.class, InputStream.class, new RefererUrlLoader.Factory());
    }


    //是否需要清单配置 GlideModule声明才能生效
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for GlideModule entries, so only
        // this annotated module applies.
        return false;
    }


}
