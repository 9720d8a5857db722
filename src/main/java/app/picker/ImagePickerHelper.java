package app.picker;

import android.app.Activity;

import com.jaltalin.linkus.widget.image.picker.activity.PickImageActivity;

/**
 * Gets one picture for a chat: from the camera (from 2) or the gallery (from 1), saved at the
 * options' output path; the result (RESULT_OK with "file_path") comes back under requestCode.
 */
public class ImagePickerHelper {

    /** Where and how the picture is wanted. */
    public static class PickOptions {
        public boolean crop;
        public int outputWidth;
        public int outputHeight;
        public String outputPath;
    }

    private ImagePickerHelper() {
    }

    public static void pickImage(Activity activity, int from, PickOptions options, int requestCode) {
        PickImageActivity.start(activity, requestCode, from, options.outputPath);
    }
}
