/*
 * Produces image bytes for Glide loads of message photos and contact avatars. fetchMessageData and
 * fetchAvatarData wrap each load in a FutureTask on the thread pool's Glide queue. A load looks
 * for a local file first; if none exists, it downloads the file through FileDownloader. When the
 * server reports an image type, the saved file is streamed or decoded into the Glide DataCallback.
 * Avatars may also be drawn from the contact's name, read from a content URI, or blurred, and each
 * avatar bitmap is re-encoded as JPEG before delivery.
 */
package photo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import filedownload.FileDownloader;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.AvatarTextDrawable;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.model.PhotoModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.FutureTask;

import app.login.LoginManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;
import app.blur.BlurUtil;
import log.Logger;
import app.login.ConversationManager;

public class PhotoDataFetcher {
    /**
     * Marked volatile for the double-checked locking in getInstance; the class holds no other
     * state.
     */
    private static volatile PhotoDataFetcher instance;

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory, so avatar paths hand Glide the same
     * InputStream type as the message-file path.
     */
    private InputStream bitmapToStream(android.graphics.Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap. ARGB_8888 keeps alpha for
     * drawables that are not opaque, and RGB_565 uses half the memory for opaque ones. An
     * intrinsic size of -1 makes createBitmap throw.
     */
    public static android.graphics.Bitmap drawableToBitmap(android.graphics.drawable.Drawable drawable) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? android.graphics.Bitmap.Config.ARGB_8888 : android.graphics.Bitmap.Config.RGB_565);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private InputStream openFileStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    /**
     * Message photos show the full name, while contacts show only its first character. An empty or
     * null name leaves the text empty. The avatar is 70 dp square with 30 sp bold uppercase text.
     */
    private Drawable createDefaultAvatar(@NonNull PhotoModel photo, Context context) {
        String name = "";
        if (!TextUtils.isEmpty(photo.getName()))
            name = photo.isMsg() ? photo.getName() : photo.getName().substring(0, 1);
        return AvatarTextDrawable.builder().beginConfig().fontSize((int) ScreenUtils.spToPx(context, 30))
                .bold().toUpperCase().width(ScreenUtils.dpToPx(context, 70)).height(ScreenUtils.dpToPx(context, 70)).endConfig().buildRound(name, context.getResources().getColor(R.color.color_default_avatar));
    }

    public static PhotoDataFetcher getInstance() {
        if (instance == null) {
            synchronized (PhotoDataFetcher.class) {
                if (instance == null) {
                    instance = new PhotoDataFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads a message photo into the message directory under its id. It streams the photo to
     * Glide only when the reply's Content-Type starts with "image". An empty URL or a download
     * error leaves the callback uncalled.
     */
    private void loadMsgPhotoFromServer(FileVo fileVo, DataFetcher.DataCallback<? super InputStream> callback) {
        String saveDir = ConversationManager.getInstance().getMessageFileDir();
        String fileUrl = ConversationManager.getInstance().getFileUrl(fileVo);
        Logger.info("getMsgPhotoFromServer url=%s", fileUrl);
        if (!TextUtils.isEmpty(fileUrl)) {
            FileDownloader.getInstance().downloadFile(fileUrl, saveDir, fileVo.getId(), new FileDownloader.DownloadCallback() {

                @Override
                public void onSuccess(String mimeType) {
                    boolean isSuccess = false;
                    // A null or missing Content-Type header counts as non-image, so the file goes
                    // to deleteRecursively instead of Glide.
                    if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
                        isSuccess = true;
                        try {
                            loadLocalMessageFile(fileVo, callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.exception(e, "onFinish");
                        }
                    }
                    if (!isSuccess) FileUtils2.deleteRecursively(saveDir + fileVo.getId());
                }

                @Override
                public void onError(Exception e) {
                    Logger.error("getMsgPhotoFromServer", e);
                }
            });
        }
    }

    /**
     * Handles only addresses inside the photo directory or ending in uploadphoto2.jpg; any other
     * missing path does nothing. The three default names and uploadphoto2.jpg are drawn locally,
     * and default_multi_call_contacts.jpg is copied from a raw resource first. Any other name is
     * downloaded.
     */
    private void loadAvatarFromServer(PhotoModel photo, DataFetcher.DataCallback<? super InputStream> callback) throws IOException {
        if (photo.getPhotoAddr().startsWith(AppEnvironment.getPhotoDir()) || photo.getPhotoAddr().endsWith("uploadphoto2.jpg")) {
            String file = photo.getPhotoAddr().replace(AppEnvironment.getPhotoDir(), "");
            if (!"uploadphoto2.jpg".equals(file) && !"default_company_contacts.jpg".equals(file) && !"default_personal_contacts.jpg".equals(file)
                    && !photo.getPhotoAddr().endsWith("uploadphoto2.jpg")) {
                if (file.equals("default_multi_call_contacts.jpg")) {
                    FileUtils2.copyRawResourceToFile(App.getInstance().getAppContext(), R.drawable.multi_party_call_avatar_circle, photo.getPhotoAddr());
                    loadAvatarBitmap(photo, callback, false);
                } else {
                    // The name relative to the photo directory is both the saved file name and the
                    // argument for the URL.
                    String fileUrl = getPhotoUrl(file, photo.getOssPhotoAddr());
                    Logger.info("getPhotoFromServer2 url=%s", fileUrl);
                    if (!TextUtils.isEmpty(fileUrl)) {
                        FileDownloader.getInstance().downloadFile(fileUrl, AppEnvironment.getPhotoDir(), file, new FileDownloader.DownloadCallback() {
                            @Override
                            public void onSuccess(String mimeType) {
                                boolean isSuccess = false;
                                if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
                                    isSuccess = true;
                                    try {
                                        loadAvatarBitmap(photo, callback, false);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Logger.exception(e, "onFinish");
                                    }
                                }
                                if (!isSuccess)
                                    FileUtils2.deleteRecursively(AppEnvironment.getPhotoDir() + file);
                            }

                            @Override
                            public void onError(Exception e) {
                                Logger.error("getPhotoFromServer", e);
                            }
                        });
                    }
                }

            } else {
                loadAvatarBitmap(photo, callback, false);
            }
        }
    }

    /**
     * Runs on a Glide pool thread. A saved file is streamed at once; otherwise a download starts
     * and the callback fires later from the download thread. Exceptions go to handleCrash, not to
     * Glide. The finally block pairs each submitted task with one removeFirstGlideTask call, the
     * early return included. Void fits the Callable that FutureTask needs, and the value is always
     * null.
     */
    private Void loadMessageData(FileVo fileVo, DataFetcher.DataCallback<? super InputStream> callback) throws Exception {
        try {
            Logger.info("MessageDataFetcher:" + fileVo);
            File file = new File(ConversationManager.getInstance().getMessageFileDir(), fileVo.getId());
            if (file.exists()) {
                loadLocalMessageFile(fileVo, callback);
                return null;
            }
            loadMsgPhotoFromServer(fileVo, callback);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "MessageDataFetcher loadData");
        } finally {
            ThreadPoolManager.getInstance().removeFirstGlideTask();
        }
        return null;
    }

    /**
     * Tries, in order, an existing file at the address, an address starting with "content", and
     * then the server path. It uses the same crash handling and queue call as loadMessageData.
     */
    private Void loadAvatarData(PhotoModel photo, DataFetcher.DataCallback<? super InputStream> callback) throws Exception {
        try {
            File file = new File(photo.getPhotoAddr());
            Logger.info("AvatarDataFetcher:" + photo);
            if (file.exists()) {
                loadAvatarBitmap(photo, callback, false);
                return null;
            }

            if (photo.getPhotoAddr().startsWith("content")) {
                loadAvatarBitmap(photo, callback, true);
                return null;
            }
            loadAvatarFromServer(photo, callback);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "AvatarDataFetcher loadData");
        } finally {
            ThreadPoolManager.getInstance().removeFirstGlideTask();
        }
        return null;
    }

    /**
     * Blur wins over safUri: a blurred avatar is always built from the default drawable or through
     * blurFromPath on the address, even for a content address. A null bitmap, for example when
     * decodeFile cannot read the file, delivers nothing.
     */
    private void loadAvatarBitmap(PhotoModel photo, DataFetcher.DataCallback<? super InputStream> callback, boolean safUri) throws IOException {
        Context context = App.getInstance().getAppContext();
        android.graphics.Bitmap bitmap = null;
        if (photo.isBlur()) {
            String file = photo.getPhotoAddr().replace(AppEnvironment.getPhotoDir(), "");
            if ("uploadphoto2.jpg".equals(file) || "default_company_contacts.jpg".equals(file) || "default_personal_contacts.jpg".equals(file)) {
                Drawable drawable = createDefaultAvatar(photo, context);
                bitmap = BlurUtil.blurBitmap(context, 8.0f, 0, drawableToBitmap(drawable), false);
            } else if ("default_multi_call_contacts.jpg".equals(file)) {
                bitmap = BlurUtil.blurFromPath(context,  photo.getPhotoAddr(), 8.0f,true);
            } else {
                bitmap = BlurUtil.blurFromPath(context, photo.getPhotoAddr(), 8.0f,false);
            }
        } else {
            if (safUri) {
                try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(photo.getPhotoAddr()))) {
                    // decodeStream returns null for data that is not an image, and that ends with
                    // no delivery.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }

            } else {
                String file = photo.getPhotoAddr().replace(AppEnvironment.getPhotoDir(), "");
                if ("uploadphoto2.jpg".equals(file) || "default_company_contacts.jpg".equals(file) || "default_personal_contacts.jpg".equals(file)
                        || photo.getPhotoAddr().endsWith("uploadphoto2.jpg")) {
                    Drawable drawable = createDefaultAvatar(photo, context);
                    bitmap = drawableToBitmap(drawable);
                } else {
                    bitmap = BitmapFactory.decodeFile(photo.getPhotoAddr());
                }
            }
        }
        if (bitmap != null) callback.onDataReady(bitmapToStream(bitmap));
    }

    /**
     * Does nothing when the file is missing, so the callback is not called.
     */
    private void loadLocalMessageFile(FileVo fileVo, DataFetcher.DataCallback<? super InputStream> callback) throws IOException {
        String saveDir = ConversationManager.getInstance().getMessageFileDir();
        String id = fileVo.getId();
        File file = new File(saveDir, id);
        if (file.exists()) {
            InputStream inputStream = openFileStream(file);
            callback.onDataReady(inputStream);
        }
    }

    /**
     * When isSupportedServer is true, getPSeriesPhotoUrl gets ossPhotoAddr, falling back to the
     * file name when it is empty. Otherwise ossPhotoAddr is passed to getUserPhotoUrl as it is,
     * even if empty.
     */
    public String getPhotoUrl(String file, String ossPhotoAddr) {
        if (LoginManager.getInstance().isSupportedServer()) {
            return AppSdk.getPSeriesPhotoUrl(file, TextUtils.isEmpty(ossPhotoAddr) ? file : ossPhotoAddr);
        }
        return AppSdk.getUserPhotoUrl(file, ossPhotoAddr);
    }

    /**
     * Returns at once. The load runs on the Glide task queue and reports through callback later,
     * possibly from a download thread.
     */
    public void fetchMessageData(FileVo m, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        FutureTask<Void> futureTak = new FutureTask<>(() -> loadMessageData(m, callback));
        ThreadPoolManager.getInstance().submitGlideTask(futureTak);
    }

    /**
     * The avatar counterpart of fetchMessageData, with the same queue and threading.
     */
    public void fetchAvatarData(PhotoModel m, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        FutureTask<Void> futureTak = new FutureTask<>(() -> loadAvatarData(m, callback));
        ThreadPoolManager.getInstance().submitGlideTask(futureTak);
    }
}
