// Stand-in for the device's media player: Robolectric's player plays only sources a test has described
// beforehand (their MediaInfo). A phone's player reads the audio it is given; this one reads a WAV source's
// header (a local file, the stream a URL serves, or one of the app's own raw sounds) for the duration, so prepare, play, pause, seek and the
// position run as on a phone. A source that can't be read is refused with an IOException, as a phone's is.
package stubs.host;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(MediaPlayer.class)
public class ShadowHostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null) {
            addMediaInfo(source, new MediaInfo(durationOf(path), 0));
        }
        super.setDataSource(path);
    }

    /** The app's own sounds (android.resource://<package>/<raw id>), as the ring and call tones play them. */
    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        DataSource source = DataSource.toDataSource(context, uri);
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme()) && getMediaInfo(source) == null) {
            int id = Integer.parseInt(uri.getLastPathSegment());
            try (InputStream in = context.getResources().openRawResource(id)) {
                addMediaInfo(source, new MediaInfo(durationOf(in, uri.toString()), 0));
            }
        }
        super.setDataSource(context, uri);
    }

    static int durationOf(String path) throws IOException {
        try (InputStream in = open(path)) {
            return durationOf(in, path);
        }
    }

    /** Milliseconds of audio, from the RIFF/WAVE header's byte rate and the data chunk's size. */
    static int durationOf(InputStream in, String path) throws IOException {
        {
            byte[] h = new byte[4096];
            int n = 0;
            for (int r; n < h.length && (r = in.read(h, n, h.length - n)) > 0; ) {
                n += r;
            }
            if (n < 12 || !"RIFF".equals(new String(h, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(h, 8, 4, "US-ASCII"))) {
                throw new IOException("not a WAV source: " + path);
            }
            long byteRate = 0;
            for (int at = 12; at + 8 <= n; ) {
                String id = new String(h, at, 4, "US-ASCII");
                long size = le(h, at + 4);
                if ("fmt ".equals(id) && at + 20 <= n) {
                    byteRate = le(h, at + 16);
                } else if ("data".equals(id) && byteRate > 0) {
                    return (int) (size * 1000 / byteRate);
                }
                at += 8 + (int) size + (int) (size & 1);
            }
            throw new IOException("no audio data in " + path);
        }
    }

    private static InputStream open(String path) throws IOException {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            return c.getInputStream();
        }
        return new FileInputStream(new File(path.startsWith("file://") ? path.substring(7) : path));
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}
