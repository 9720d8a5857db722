/*
 * Picks album pictures through the system's content picker and returns them as copies in the app's
 * cache. chooserImage starts PickerActivity with only the option's item limit. PickerActivity
 * launches ACTION_GET_CONTENT, collects the returned URIs, copies each into cache/chooser and
 * finishes with the list. Cancelling, having no picker app or receiving no data ends with
 * RESULT_CANCELED.
 */
package chooser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import media.LocalMedia;
import media.MediaResult;

/**
 * Lets the user choose pictures from the phone's album for a chat. The picked pictures are copied
 * into the app's cache and come back under requestCode as MediaResult's list of LocalMedia (the
 * copy's path and the picture's URI), at most the option's maxItemCount, with "from_local" true.
 */
public class ChooserModuleLauncher {

    /** What the chooser offers. */
    public static class ChooserOption {
        public boolean allowAlbum;
        public int maxItemCount = 1;
        public boolean selectItemCounter;
        public int thumbWidth;
        public int thumbHeight;
        public String cameraHiddenDirectory;
    }

    private ChooserModuleLauncher() {
    }

    /**
     * Only maxItemCount is passed on; PickerActivity uses one item when the extra is missing.
     */
    public static void chooserImage(Activity activity, int requestCode, ChooserOption option) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_MAX, option.maxItemCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system's picture picker, then returns the pictures chosen (declared in the
     * manifest).
     */
    public static class PickerActivity extends Activity {
        static final String EXTRA_MAX = "max_item_count";
        private static final int REQUEST_PICK = 1;
        private int max;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            max = getIntent().getIntExtra(EXTRA_MAX, 1);
            // After recreation, the system picker is already open and its result still comes to
            // onActivityResult, so it is not launched a second time.
            if (savedInstanceState != null) {
                return;
            }
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple selection is asked for only when more than one picture is allowed; any
            // extra pictures returned are cut to max by the copy loop.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (android.content.ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            List<Uri> uris = new ArrayList<>();
            // Multiple picks come as ClipData, while a single pick may come only through getData,
            // so both are read and ClipData wins when present.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            ArrayList<LocalMedia> media = new ArrayList<>();
            File dir = new File(getCacheDir(), "chooser");
            dir.mkdirs();
            // Failed copies are skipped and do not count toward max: with max 2 and three picks
            // where the first fails, the second and third are kept. The list may end empty, still
            // under RESULT_OK.
            for (int i = 0; i < uris.size() && media.size() < max; i++) {
                // The index keeps names apart when several copies are made within the same
                // millisecond.
                File copy = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                if (copy(uris.get(i), copy)) {
                    media.add(new LocalMedia(copy.getAbsolutePath(), uris.get(i).toString()));
                }
            }
            Intent result = new Intent();
            result.putExtra(MediaResult.EXTRA_MEDIA_LIST, media);
            result.putExtra("from_local", true); // picked from the album, not shot by the camera
            setResult(RESULT_OK, result);
            finish();
        }

        private boolean copy(Uri uri, File to) {
            // Both streams close on every path; a null stream from the resolver or any exception
            // makes the copy count as failed.
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(to)) {
                if (in == null) {
                    return false;
                }
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
