/*
 * Base for per-application caches. scopedKey appends the package name to the caller's key and
 * passes the result through StringCipher.digest, so the stored key depends on both.
 */
package app.cache;

import android.content.Context;

import app.common.KeyValueCache;
import app.common.StringCipher;

public abstract class ScopedCache implements KeyValueCache<CacheEntry> {

    private Context context;

    public ScopedCache(Context context) {
        this.context = context;
    }

    protected String scopedKey(String key){
        String packageName = context.getApplicationInfo().packageName;
        return StringCipher.digest(key + packageName);
    }
}
