package app.storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app's caches keep their files.
 */
public class StorageProvider {

    private final Context context;

    public StorageProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }
}
