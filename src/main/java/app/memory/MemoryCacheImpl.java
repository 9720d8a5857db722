package app.memory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.StringCipher;
import app.storage.StorageProvider;
import log.Logger;

/**
 * A memory cache whose values are also written to files in the storage provider's cache folder, so
 * that a value is found again after the process restarts (read back into memory on first use).
 */
public class MemoryCacheImpl implements MemoryCache {

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final StorageProvider storageProvider;

    public MemoryCacheImpl(StorageProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public String get(String key) {
        String value = values.get(key);
        if (value == null) {
            File file = fileOf(key);
            if (file.exists()) {
                try {
                    value = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    values.put(key, value);
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return value;
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
        try {
            Files.write(fileOf(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    private File fileOf(String key) {
        File dir = new File(storageProvider.getCacheDir(), "memory");
        dir.mkdirs();
        return new File(dir, StringCipher.digest(key));
    }
}
