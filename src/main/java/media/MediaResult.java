package media;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pictures a picker returned. The picker puts them in its result Intent as an
 * ArrayList of LocalMedia under EXTRA_MEDIA_LIST.
 */
public class MediaResult {
    public static final String EXTRA_MEDIA_LIST = "media_list";

    /** The picked pictures, or null when the result carries none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMediaList(Intent data) {
        if (data == null) {
            return null;
        }
        Serializable list = data.getSerializableExtra(EXTRA_MEDIA_LIST);
        if (!(list instanceof ArrayList)) {
            return null;
        }
        return (List<LocalMedia>) list;
    }
}
