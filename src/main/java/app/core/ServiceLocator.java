/*
 * A process-wide holder of the app's shared services. The single instance is created on the first
 * getInstance call. init builds every service once, from the first non-null Context. A
 * StorageProvider feeds MemoryCacheImpl, and that one memory cache backs both the CacheStore and
 * the Repository. Alongside them init creates an HttpClient, a DataCache and a
 * RepositoryDatabaseHelper. Every getter returns null until init has run, and all of them lock on
 * the instance.
 */
package app.core;

import android.content.Context;

import app.db.DatabaseHelper;
import app.http.HttpClient;
import app.memory.DataCache;
import app.memory.DataCacheImpl;
import app.memory.MemoryCache;
import app.memory.MemoryCacheImpl;
import app.persist.CacheStore;
import app.persist.CacheStoreImpl;
import app.repository.Repository;
import app.repository.RepositoryDatabaseHelper;
import app.repository.RepositoryImpl;
import app.storage.StorageProvider;

public final class ServiceLocator {

    /**
     * Holder idiom: the instance is built when InstanceHolder is first loaded, and JVM class
     * initialization makes that lazy and thread-safe.
     */
    private static final class InstanceHolder {
        static ServiceLocator instance = new ServiceLocator();
    }

    private ServiceLocator(){

    }

    public static ServiceLocator getInstance(){
        return InstanceHolder.instance;
    }

    private Context context = null;

    public synchronized void init(Context context){
        if(context == null)
            return;
        // Later calls are ignored even when they pass a different Context.
        if(this.context != null)
            return;
        this.context = context;
        StorageProvider storageProvider = new StorageProvider(context);
        MemoryCacheImpl memoryCacheImpl = new MemoryCacheImpl(storageProvider);
        memoryCache = memoryCacheImpl;
        cacheStore = new CacheStoreImpl(memoryCacheImpl);
        httpClient = new HttpClient();
        dataCache = new DataCacheImpl();
        databaseHelper = new RepositoryDatabaseHelper(context);
        // getMemoryCache reads the field, so memoryCache must be assigned above this line. The
        // repository then shares the same MemoryCacheImpl that cacheStore wraps.
        repository = new RepositoryImpl(databaseHelper, getMemoryCache());
    }

    public synchronized Context getContext() {
        return context;
    }

    private CacheStore cacheStore;

    public synchronized CacheStore getCacheStore() {
        return cacheStore;
    }

    private HttpClient httpClient;

    public synchronized HttpClient getHttpClient() {
        return httpClient;
    }

    private MemoryCache memoryCache;
    public synchronized MemoryCache getMemoryCache() {
        return memoryCache;
    }

    private DataCache dataCache;

    public synchronized DataCache getDataCache() {
        return dataCache;
    }

    private DatabaseHelper databaseHelper;

    public synchronized DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    private Repository repository;

    public synchronized Repository getRepository() {
        return repository;
    }
}
