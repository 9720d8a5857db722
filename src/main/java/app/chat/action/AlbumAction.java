/*
 * Lets the user pick up to nine images from an album chooser and sends each uploaded image as its
 * own chat message. onClick checks the connection and a LoginManager flag before it launches the
 * chooser. The chooser's result comes back through onActivityResult to handleImageResult and then
 * sendImages. sendImages gets local paths from parseImagePaths and uploads them together on a
 * BackgroundTask, showing progress while it runs. It then sends one MsgsVo for each FileVo that
 * comes back and reports by toast how many images failed.
 */
package app.chat.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.daren.ring.R;
import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.string.StringUtil;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;

import app.blur.UriCopier;
import app.login.ConversationManager;
import app.login.LoginManager;

import chooser.ChooserModuleLauncher;
import chooser.ChooserModuleLauncher.ChooserOption;
import media.LocalMedia;
import media.MediaResult;

import java.util.ArrayList;
import java.util.List;

public class AlbumAction extends BaseAction2 {

    private static final long serialVersionUID = 7945657477691870872L;

    public AlbumAction() {
        super(R.mipmap.icon_im_album, R.string.login_album);
    }

    @Override
    public void onClick() {
        // With no live conversation connection the user only gets a toast, and the chooser is not
        // opened.
        if (!ConversationManager.getInstance().isConnected()) {
            ToastUtils.showBottomMessage(R.string.message_tip_chat_stop);
            return ;
        }

        // When isPrivacyAccepted returns true, the disaster-recovery tip is shown and the chooser
        // is not opened.
        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return ;
        }

        // The argument 4 is the same value that onActivityResult compares against to route the
        // result back here.
        int requestCode = generateRequestCode(4);
        ChooserOption option = new ChooserOption();
        option.allowAlbum = true;
        // At most 9 items can be picked, so at most 9 paths reach the upload in sendImages.
        option.maxItemCount = 9;
        option.selectItemCounter = false;
        option.thumbWidth = 720;
        option.thumbHeight = 720;
        // Each click builds a new temp .jpg path, so a photo taken in the chooser's camera mode
        // has its own file.
        option.cameraHiddenDirectory = createTempImagePath();

        ChooserModuleLauncher.chooserImage(getActivity(), requestCode, option);
    }

    private void handleImageResult(int requestCode, Intent data) {
        // A null result Intent is reported as an image fetch error rather than being silently
        // ignored.
        if (data == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return;
        }

        // Only results that carry the from_local flag are sent; when the extra is missing it
        // defaults to false and the method returns without a message.
        if (!data.getBooleanExtra("from_local", false)) {
            return;
        }

        sendImages(data);
    }

    private void sendImages(Intent data) {
        List<String> paths = parseImagePaths(data);
        // A null list means parseImagePaths has already shown the error toast, so nothing is
        // uploaded.
        if (paths == null) {
            return ;
        }

        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                // Runs off the main thread, and all paths go to a single uploadFiles call that is
                // tagged with the current conversation type.
                return ConversationManager.getInstance().uploadFiles(paths, getHost().cnvCache.getType());
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                hideProgress();
                if (resultModel != null && resultModel.isSuccess()) {
                    List<FileVo> fileVos = (List<FileVo>) resultModel.getObject();
                    // A partial upload returns fewer FileVos than paths. For example, 9 picked
                    // images with 7 returned gives failCount 2 in the toast, and the 7 are still
                    // sent.
                    if (fileVos.size() < paths.size()) {
                        int failCount = paths.size() - fileVos.size();
                        String type = getHost().cnvCache.getType();
                        // The failure toast includes the size tip for this conversation type,
                        // because oversized images are one reason an upload is refused.
                        String formatFileSize = ConversationManager.getInstance().getSizeExceedTip(type);
                        ToastUtils.showBottomToastText(getActivity()
                                .getString(R.string.message_images_send_fail, failCount, formatFileSize));
                    }
                    if (CollectionUtils.isNotEmpty(fileVos)) {
                        // Each FileVo is wrapped in its own single-item list, so every image goes
                        // out as a separate message instead of one grouped message.
                        for (FileVo fileVo : fileVos) {
                            MsgsVo msgsVo = new MsgsVo();
                            List<FileVo> fileVoList = new ArrayList<>();
                            fileVoList.add(fileVo);
                            msgsVo.setFilesVoList(fileVoList);
                            sendMessage(msgsVo);
                        }
                    }
                } else {
                    // When the whole call fails or returns null, every selected path is counted as
                    // failed.
                    int failCount = paths.size();
                    String type = getHost().cnvCache.getType();
                    String formatFileSize = ConversationManager.getInstance().getSizeExceedTip(type);
                    ToastUtils.showBottomToastText(getActivity()
                            .getString(R.string.message_images_send_fail, failCount, formatFileSize));
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Hides the progress indicator that onPreExecute showed, so a cancelled task does
                // not leave it on screen.
                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }
        }.execute();
    }

    /**
     * Returns null only when the chooser result holds no media list. Otherwise it returns a list,
     * which may be shorter than the selection.
     */
    @Nullable
    private List<String> parseImagePaths(Intent data) {
        List<LocalMedia> images = MediaResult.obtainMediaList(data);
        if (images == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return null;
        }

        List<String> paths = new ArrayList<>();
        for (LocalMedia image : images) {
            String path = image.getPath();

            // On Android 10 and above the chooser's path is replaced by a local copy of the
            // image's content URI, saved under the original file name, and that copy is what gets
            // uploaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String fileName = FileUtil.getFileNameFromPath(path);
                path = UriCopier.copyUriToPath(getActivity(), Uri.parse(image.getUriString()),fileName);
            }

            // The first empty path ends the loop, so later images are dropped and only the earlier
            // ones are returned. For example, if the second of 3 copies fails, the list holds just
            // the first image.
            if (TextUtils.isEmpty(path)) {
                break;
            } else {
                paths.add(path);
            }
        }

        return paths;
    }

    private String createTempImagePath() {
        return StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
    }

    // 带参数返回调用
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked here, so a cancelled chooser still reaches handleImageResult,
        // where the null-data and from_local checks filter it out.
        if (requestCode == 4) {
            handleImageResult(requestCode, data);
        }
    }
}
