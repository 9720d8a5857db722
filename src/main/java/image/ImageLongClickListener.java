/*
 * Callback for a long press on an image at a list position.
 */
package image;

import android.widget.ImageView;

public interface ImageLongClickListener {
    boolean onImageLongClick(int positon, ImageView imageView);
}
