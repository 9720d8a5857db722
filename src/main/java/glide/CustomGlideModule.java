package glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

/**
 * Module that can also adjust the configuration held by a {@link GlideBuilder}.
 */
public abstract class CustomGlideModule extends RegistryGlideModule {

    /**
     * Override this method to optionally modify the given builder's configuration.
     */
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Default empty impl.
    }

    /**
     * Returns whether manifest parsing is enabled; {@code true} by default.
     */
    public boolean isManifestParsingEnabled() {
        // The base always returns true; a subclass must override this to turn manifest parsing
        // off.
        return true;
    }
}
