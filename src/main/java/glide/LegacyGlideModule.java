package glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

/**
 * Interface form of a module that applies options and registers components.
 */
@Deprecated
public interface LegacyGlideModule {
    /**
     * Applies global options using the given {@link GlideBuilder}.
     */
    void applyOptions(
            @NonNull Context context, @NonNull GlideBuilder builder);

    /**
     * Adds components to the given {@link Registry}.
     */
    void registerComponents(
            @NonNull Context context, @NonNull Glide glide, @NonNull Registry registry);
}
