package imageloader;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.jaltalin.linkus.model.PhotoModel;

import java.io.InputStream;

import photo.PhotoDataFetcher;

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
                return new LoadData<>(new ObjectKey(model), new AvatarFetcher(JSON.parseObject(model, PhotoModel.class)));
            }

            @Override
            public boolean handles(@NonNull String model) {
                return model.startsWith("{");
            }
        };
    }

    @Override
    public void teardown() {
    }

    private static final class AvatarFetcher implements DataFetcher<InputStream> {
        private final PhotoModel photo;

        AvatarFetcher(PhotoModel photo) {
            this.photo = photo;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            PhotoDataFetcher.getInstance().fetchAvatarData(photo, callback);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
