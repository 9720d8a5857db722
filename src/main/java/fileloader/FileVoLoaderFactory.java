/*
 * Builds the Glide model loader for FileVo images. Each load pairs a FileVoKey, which names the
 * cache entry, with a PhotoStreamFetcher. That fetcher is given a lambda which passes its callback
 * to the PhotoDataFetcher singleton's message fetch.
 */
package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.jaltalin.linkus.message.vo.FileVo;

import java.io.InputStream;

import filekey.FileVoKey;
import photo.PhotoDataFetcher;
import photo.PhotoStreamFetcher;

/**
 * Lets Glide load a message image (FileVo): the stream comes from PhotoDataFetcher, which reads
 * the stored file or downloads it first.
 */
public class FileVoLoaderFactory implements ModelLoaderFactory<FileVo, InputStream> {

    @NonNull
    @Override
    public ModelLoader<FileVo, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<FileVo, InputStream>() {
            @Override
            public LoadData<InputStream> buildLoadData(@NonNull FileVo model, int width, int height, @NonNull Options options) {
                // Width, height and options are ignored, so every requested size of one file maps
                // to the same key.
                return new LoadData<>(new FileVoKey(model), new PhotoStreamFetcher(callback -> PhotoDataFetcher.getInstance().fetchMessageData(model, callback)));
            }

            @Override
            public boolean handles(@NonNull FileVo model) {
                // Claims every FileVo, so no other loader is consulted for this model type.
                return true;
            }
        };
    }

    /**
     * Nothing to release: the loader keeps no state.
     */
    @Override
    public void teardown() {
    }
}
