package glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Module that can register components with the {@link Registry}.
 */

public abstract class RegistryGlideModule {
    /**
     * Override this method to register components with the given {@link Registry}.
     */
    public void registerComponents(
            @NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Default empty Impl.
    }
}
