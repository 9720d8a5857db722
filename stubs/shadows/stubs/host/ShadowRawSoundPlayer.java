// Stand-in for a phone's media player reading the app's own sounds (android.resource://<package>/<raw id>):
// a phone decodes the file and knows its length; Robolectric's host knows nothing of a source it was not
// told about and refuses it. Here the length comes from the WAV file's own header (data bytes / byte
// rate); every other source is left to Robolectric.
package stubs.host;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(MediaPlayer.class)
public class ShadowRawSoundPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        DataSource source = DataSource.toDataSource(context, uri);
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme()) && getMediaInfo(source) == null) {
            int id = Integer.parseInt(uri.getLastPathSegment());
            try (InputStream in = context.getResources().openRawResource(id)) {
                addMediaInfo(source, new MediaInfo(wavMillis(in), 0));
            }
        }
        super.setDataSource(context, uri);
    }

    /** Length in ms of a RIFF/WAVE stream: its "data" chunk size over the "fmt " chunk's byte rate. */
    static int wavMillis(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        byte[] id = new byte[4];
        in.readFully(id);
        in.skipBytes(4);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            throw new IOException("not a WAV file");
        }
        long byteRate = 0;
        while (true) {
            in.readFully(id);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String chunk = new String(id, "US-ASCII");
            if ("fmt ".equals(chunk)) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.skipBytes((int) (size - 12));
            } else if ("data".equals(chunk)) {
                if (byteRate == 0) {
                    throw new IOException("WAV data before its format");
                }
                return (int) (size * 1000 / byteRate);
            } else {
                in.skipBytes((int) (size + (size & 1)));
            }
        }
    }
}
