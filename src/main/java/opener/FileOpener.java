package opener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.ToastUtils;

import java.io.File;

/**
 * Opens a local file in an app that views its type (through the app's FileProvider), or says no
 * app can.
 */
public class FileOpener {

    private FileOpener() {
    }

    /** mimeType: the file's type; when empty it is guessed from the file name. */
    public static void openFile(Context context, File file, String mimeType) {
        String type = mimeType;
        if (TextUtils.isEmpty(type)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showBottomMessage(R.string.message_file_no_app);
        }
    }
}
