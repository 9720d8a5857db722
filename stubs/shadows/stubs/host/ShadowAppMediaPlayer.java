// Stand-in for the device's media framework opening a sound by URI: a phone plays an
// android.resource://<package>/raw/<name> (or /<id>) of an installed app; Robolectric's host knows no
// media until told. A URI of this app's own raw resources is made known with its length (from the
// WAV header); any other URI is left unknown, so setDataSource fails as it does on a phone for a
// sound that is not there. Everything else is Robolectric's ShadowMediaPlayer.
package stubs.host;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

@Implements(MediaPlayer.class)
public class ShadowAppMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
            throws IOException {
        int millis = appSoundMillis(context, uri);
        if (millis >= 0) {
            addMediaInfo(DataSource.toDataSource(context, uri, headers, cookies), new MediaInfo(millis, 0));
        }
        super.setDataSource(context, uri, headers, cookies);
    }

    /** The length of an app raw sound the URI names, or -1 when it names none of this app's. */
    private static int appSoundMillis(Context context, Uri uri) {
        if (uri == null || !"android.resource".equals(uri.getScheme())
                || !context.getPackageName().equals(uri.getAuthority())) {
            return -1;
        }
        Resources res = context.getResources();
        List<String> path = uri.getPathSegments();
        int id = 0;
        if (path.size() == 1 && path.get(0).matches("\\d+")) {
            id = Integer.parseInt(path.get(0));
        } else if (path.size() == 2) {
            id = res.getIdentifier(path.get(1), path.get(0), context.getPackageName());
        }
        if (id == 0) {
            return -1;
        }
        try (InputStream in = res.openRawResource(id)) {
            return wavMillis(in);
        } catch (Resources.NotFoundException | IOException e) {
            return -1;
        }
    }

    /** RIFF/WAVE: byte rate from the fmt chunk, length from the data chunk. */
    private static int wavMillis(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            return 0;
        }
        in.skipBytes(8);
        long byteRate = 0;
        while (true) {
            in.readFully(id);
            int size = Integer.reverseBytes(in.readInt());
            String chunk = new String(id, "US-ASCII");
            if ("fmt ".equals(chunk)) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.skipBytes(size - 12);
            } else if ("data".equals(chunk)) {
                return byteRate == 0 ? 0 : (int) (size * 1000L / byteRate);
            } else {
                in.skipBytes(size);
            }
        }
    }
}
