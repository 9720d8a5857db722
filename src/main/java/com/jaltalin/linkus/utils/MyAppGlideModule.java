/*
 * Registers custom Glide loaders that turn String and FileVo models into InputStreams, and sets up
 * a disk cache named "glide" that prefers external storage. Manifest-declared Glide modules are
 * turned off, so this module supplies the whole configuration.
 */
package com.jaltalin.linkus.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.jaltalin.linkus.im.common.util.log.sdk.wrapper.AbsNimLog;
import com.jaltalin.linkus.message.vo.FileVo;

import java.io.File;
import java.io.InputStream;

import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;

import imageloader.StringLoaderFactory;
import fileloader.FileVoLoaderFactory;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts these factories ahead of Glide's built-in loaders for the same model and
        // data types, so they are tried first for String and FileVo requests.
        registry.prepend(String.class, InputStream.class, new StringLoaderFactory());
        registry.prepend(FileVo.class, InputStream.class, new FileVoLoaderFactory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 256 MB disk cache named "glide"
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, "glide", 268435456L));

        // The logged path assumes external storage. The factory falls back to the internal cache
        // when external storage is unavailable, so the real location can differ from this message.
        AbsNimLog.i("GlideModule", "NIMGlideModule apply options, disk cached path=" + context.getExternalCacheDir() + File.separator + "glide");
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for legacy modules, so none of
        // them are applied alongside this one.
        return false;
    }
}
