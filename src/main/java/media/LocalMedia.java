package media;

import java.io.Serializable;

/**
 * A picture picked from the phone's album or taken with the camera: its file path and its
 * content URI (from Android 10 the file is read through the URI).
 */
public class LocalMedia implements Serializable {
    private final String path;
    private final String uriString;

    public LocalMedia(String path, String uriString) {
        this.path = path;
        this.uriString = uriString;
    }

    public String getPath() {
        return path;
    }

    public String getUriString() {
        return uriString;
    }
}
