/*
 * Copies the content behind an Android Uri into a file in the app directory and returns its
 * absolute path, or null when the stream can't be opened or the copy throws.
 */
package app.blur;

import android.content.Context;
import android.net.Uri;

import com.jaltalin.linkus.libs.utils.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.support.AppEnvironment;

public class UriCopier {
    private static File copyUriToFile(Context context, Uri uri, String fileName) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Called on every copy, before the target file is opened.
        FileUtils2.deleteIfLargerThanMb(AppEnvironment.getAppDir(), 100);
        // getName drops any directory part of fileName; for example, "a/b/c.jpg" becomes c.jpg
        // directly in the app directory. An existing file with that name is truncated and
        // overwritten.
        File file = new File(AppEnvironment.getAppDir(), new File(fileName).getName());

        try {
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // read may return fewer bytes than the buffer holds, so only len bytes are written
            // each pass; -1 ends the loop.
            while (-1 != (len = input.read(buffer))) {
                out.write(buffer, 0, len);
            }

            input.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static String copyUriToPath(Context context, Uri uri, String fileName) {
        // Callers get null when the source can't be opened or read to its end.
        File file = copyUriToFile(context, uri, fileName);
        return file != null ? file.getAbsolutePath() : null;
    }
}
