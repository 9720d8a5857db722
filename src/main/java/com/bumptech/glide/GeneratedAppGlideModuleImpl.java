package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.utils.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

import app.blur.GlideRequests;

/**
 * The class Glide's annotation processor (com.github.bumptech.glide:compiler) writes for the app's
 * {@code @GlideModule} MyAppGlideModule; the build runs only Room's processor, so it is written
 * here. Glide.get() finds it by this name, applies the module's options and components, and makes
 * its request managers the app's typed {@link GlideRequests}.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
