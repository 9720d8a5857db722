package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.jaltalin.linkus.message.vo.FileVo;

import java.io.InputStream;

import filekey.FileVoKey;
import photo.PhotoDataFetcher;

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
                return new LoadData<>(new FileVoKey(model), new MessageFetcher(model));
            }

            @Override
            public boolean handles(@NonNull FileVo model) {
                return true;
            }
        };
    }

    @Override
    public void teardown() {
    }

    private static final class MessageFetcher implements DataFetcher<InputStream> {
        private final FileVo fileVo;

        MessageFetcher(FileVo fileVo) {
            this.fileVo = fileVo;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            PhotoDataFetcher.getInstance().fetchMessageData(fileVo, callback);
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
