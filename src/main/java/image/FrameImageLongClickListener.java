/*
 * Callback for a long press on a framed image at a position.
 */
package image;

import android.widget.FrameLayout;
import android.widget.ImageView;

public interface FrameImageLongClickListener {
    boolean onFrameImageLongClick(int positon, FrameLayout bgLayout, ImageView imageView);
}
