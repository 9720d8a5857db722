/*
 * Builds object pools on top of androidx SynchronizedPool that create items on demand and reset
 * them on release. FactoryPool wraps an inner pool with a Creator and a Resetter. acquire takes an
 * item from the inner pool, or creates one if the pool is empty. release resets the item and then
 * hands it back to the inner pool. Poolable items also have the recycled flag on their
 * StateVerifier cleared on acquire and set on release. createPool pairs Poolable types with a
 * no-op resetter, and list pools clear each list when it is released.
 */
package pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;


public final class PoolFactory {
    /**
     * One shared no-op instance, cast to any element type by emptyResetter since it never touches
     * its argument.
     */
    private static final PoolFactory.Resetter<Object> EMPTY_RESETTER = new PoolFactory.Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
        }
    };

    @NonNull
    private static <T extends PoolFactory.Poolable> Pools.Pool<T> withDefaultResetter(@NonNull Pools.Pool<T> pool, @NonNull PoolFactory.Creator<T> factory) {
        return wrapPool(pool, factory, emptyResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool, @NonNull PoolFactory.Creator<T> factory, @NonNull PoolFactory.Resetter<T> resetter) {
        return new PoolFactory.FactoryPool<>(pool, factory, resetter);
    }

    @NonNull
    private static <T> PoolFactory.Resetter<T> emptyResetter() {
        //noinspection unchecked
        return (PoolFactory.Resetter<T>) EMPTY_RESETTER;
    }

    @NonNull
    public static <T extends PoolFactory.Poolable> Pools.Pool<T> createPool(int maxPoolSize, @NonNull PoolFactory.Creator<T> creator) {
        // maxPoolSize caps how many released items are kept for reuse. The androidx pool rejects a
        // size of zero or less with IllegalArgumentException.
        return PoolFactory.withDefaultResetter(new Pools.SynchronizedPool<T>(maxPoolSize), creator);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        // Keeps at most 20 released lists.
        return createListPool(20);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
        return PoolFactory.wrapPool(new Pools.SynchronizedPool<List<T>>(maxPoolSize), new PoolFactory.Creator<List<T>>() {
            @Override
            @NonNull
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new PoolFactory.Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> list) {
                // Clearing on release means every acquired list starts empty.
                list.clear();
            }
        });
    }

    public interface Creator<T> {

        T create();
    }

    public interface Poolable {
        @NonNull
        StateVerifier getState();
    }

    public interface Resetter<T> {

        void reset(@NonNull T object);
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final PoolFactory.Creator<T> creator;
        private final PoolFactory.Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull PoolFactory.Creator<T> creator, @NonNull PoolFactory.Resetter<T> resetter) {
            this.pool = pool;
            this.creator = creator;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // The inner pool returns null when it is empty, and only then is a new item created,
            // so acquire never returns null unless the creator does.
            if (result == null) {
                result = creator.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof PoolFactory.Poolable) {
                ((PoolFactory.Poolable) result).getState().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T value) {
            if (value instanceof PoolFactory.Poolable) {
                ((PoolFactory.Poolable) value).getState().setRecycled(true);
            }
            // The reset happens before the inner pool decides whether to keep the item, so a
            // dropped item is still reset.
            resetter.reset(value);

            // Returns false when the inner pool is full and the item is discarded. The androidx
            // pool throws IllegalStateException if the same instance is released twice while it is
            // still pooled.
            return pool.release(value);
        }
    }
}
