package photo;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;
import java.util.function.Consumer;

/**
 * Glide's fetcher for an image stream that PhotoDataFetcher hands to the callback (a message
 * image or an avatar): fetch asks PhotoDataFetcher for the model's stream.
 */
public final class PhotoStreamFetcher implements DataFetcher<InputStream> {
    private final Consumer<DataCallback<? super InputStream>> fetch;

    public PhotoStreamFetcher(Consumer<DataCallback<? super InputStream>> fetch) {
        this.fetch = fetch;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        fetch.accept(callback);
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
