/*
 * Builds a Glide loader for string models that look like JSON. The string is parsed into a
 * PhotoModel and kept whole as the cache key. The model is then passed by lambda to
 * PhotoDataFetcher's avatar fetch through a PhotoStreamFetcher.
 */
package imageloader;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.jaltalin.linkus.model.PhotoModel;

import java.io.InputStream;

import photo.PhotoDataFetcher;
import photo.PhotoStreamFetcher;

/**
 * Lets Glide load an avatar from its photo JSON (a PhotoModel as AppManager writes it): the
 * stream comes from PhotoDataFetcher. Other strings are left to Glide's own loaders.
 */
public class StringLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<String, InputStream>() {
            @Override
            public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
                // Parsing happens when Glide builds the load, before any fetch starts. A string
                // that passes the brace test but is not valid JSON makes fastjson throw here.
                PhotoModel photo = JSON.parseObject(model, PhotoModel.class);
                // ObjectKey compares the raw text, so the same photo written with different field
                // order or spacing is cached twice.
                return new LoadData<>(new ObjectKey(model), new PhotoStreamFetcher(callback -> PhotoDataFetcher.getInstance().fetchAvatarData(photo, callback)));
            }

            @Override
            public boolean handles(@NonNull String model) {
                // Only a leading brace is tested: a URL or file path falls through to Glide's
                // other loaders, and so does JSON with leading whitespace.
                return model.startsWith("{");
            }
        };
    }

    @Override
    public void teardown() {
    }
}
