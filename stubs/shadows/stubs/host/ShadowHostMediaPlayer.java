// Stand-in for the device's media player: Robolectric's player plays only sources a test has described
// beforehand (their MediaInfo). A phone's player reads the audio it is given; this one reads a WAV source's
// header (a local file, the stream a URL serves, which it buffers whole as a phone's player does, or one of the app's own raw sounds) for the duration, so prepare, play, pause, seek and the
// position run as on a phone. A source that can't be read is refused with an IOException, as a phone's is.
// A URI of an installed app's raw sound (android.resource://<package>/raw/<name> or /<id>) is read from
// this app's resources when the package is this app's; any other package's is refused.
package stubs.host;

import android.content.Context;
import android.content.res.Resources;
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
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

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

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
            throws IOException {
        DataSource source = DataSource.toDataSource(context, uri, headers, cookies);
        if (getMediaInfo(source) == null && "android.resource".equals(uri.getScheme())) {
            addMediaInfo(source, new MediaInfo(durationOf(openResource(context, uri), uri.toString()), 0));
        }
        super.setDataSource(context, uri, headers, cookies);
    }

    /** The app's own sounds by URI, as the ring and call tones set them. */
    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        DataSource source = DataSource.toDataSource(context, uri);
        if (getMediaInfo(source) == null && "android.resource".equals(uri.getScheme())) {
            addMediaInfo(source, new MediaInfo(durationOf(openResource(context, uri), uri.toString()), 0));
        }
        super.setDataSource(context, uri);
    }

    /** An app raw sound by URI, as the phone's resource resolver opens it: only this app's are found here. */
    private static InputStream openResource(Context context, Uri uri) throws IOException {
        Resources res = context.getResources();
        List<String> path = uri.getPathSegments();
        int id = 0;
        if (context.getPackageName().equals(uri.getAuthority())) {
            if (path.size() == 1 && path.get(0).matches("\\d+")) {
                id = Integer.parseInt(path.get(0));
            } else if (path.size() == 2) {
                id = res.getIdentifier(path.get(1), path.get(0), context.getPackageName());
            }
        }
        try {
            return res.openRawResource(id);
        } catch (Resources.NotFoundException e) {
            throw new IOException("no resource " + uri);
        }
    }

    /** Milliseconds of audio, from the RIFF/WAVE header's byte rate and the data chunk's size. */
    static int durationOf(String path) throws IOException {
        return durationOf(open(path), path);
    }

    private static int durationOf(InputStream source, String path) throws IOException {
        try (InputStream in = source) {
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
            // a phone's player buffers the whole stream (a server that streams as its bytes
            // arrive sees it read to the end), then reads the header from its buffer
            try (InputStream in = c.getInputStream()) {
                return new java.io.ByteArrayInputStream(in.readAllBytes());
            }
        }
        return new FileInputStream(new File(path.startsWith("file://") ? path.substring(7) : path));
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}
