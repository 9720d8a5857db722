/*
 * Callback for an event on the image at a position, with an optional payload.
 */
package image;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ImageEventListener {
    void onImageEvent(int position, @Nullable Object t, @NonNull ImageView imageView);
}
