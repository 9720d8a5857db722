/*
 * Offers a camera menu with two choices: take a photo or record a video. Each choice uploads a
 * file and then sends it as a chat message. For a photo, takePhoto opens the image picker. Its
 * result is scaled and thumbnailed in handleCameraImage, and a preview screen then returns either
 * a send request or a retake, which starts the picker again. For a video, a lazily created
 * VideoMessageHelper records the clip and calls back into uploadVideo. Both upload paths check the
 * file against the conversation type's size limit and run the upload on a BackgroundTask. They
 * parse the returned JSON into FileVo entries and send them as one MsgsVo through the host.
 */
package app.chat.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.threadpool.ThreadPoolManager;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.business.session.helper.VideoMessageHelper;
import com.jaltalin.linkus.im.common.ui.dialog.CustomAlertDialog;
import com.jaltalin.linkus.im.common.util.file.AttachmentStore;
import com.jaltalin.linkus.im.common.util.media.ImageUtil;
import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.string.StringUtil;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.widget.image.picker.activity.PickImageActivity;
import com.jaltalin.linkus.widget.image.picker.activity.PreviewImageFromCameraActivity;

import java.io.File;
import java.util.List;

import app.login.ConversationManager;
import app.login.LoginManager;
import app.picker.ImagePickerHelper;

/**
 * 视频/拍照
 */
public class CameraAction2 extends BaseAction2 {

    /**
     * Fixed id for Java serialization, which this class inherits through BaseAction2.
     */
    private static final long serialVersionUID = 3215175747998319621L;

    /**
     * Created on first use by getVideoHelper with the current activity and an upload callback,
     * then reused for later results.
     */
    private VideoMessageHelper videoHelper;

    public CameraAction2() {
        super(R.mipmap.icon_im_camera, R.string.im_camera);
    }

    @Override
    public void onClick() {
        // Shows a notice and stops when the conversation is not connected; this check runs before
        // the isPrivacyAccepted check.
        if (!ConversationManager.getInstance().isConnected()) {
            ToastUtils.showBottomMessage(R.string.message_tip_chat_stop);
            return;
        }

        // Whenever isPrivacyAccepted returns true, a notice is shown and the dialog is not opened.
        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }
        showCameraDialog(getActivity());
    }

    private void showCameraDialog(Activity activity) {
        // getActivity can return null, for example when the host has no activity, and then no
        // dialog is shown.
        if (activity == null) {
            return;
        }
        CustomAlertDialog cameraDialog = new CustomAlertDialog(activity);
        cameraDialog.setTitle(R.string.im_camera);
        // The photo item captures the activity passed in, while the video item reads the activity
        // again through getVideoHelper.
        cameraDialog.addItem(activity.getString(R.string.im_take_photo), () -> takePhoto(activity));
        cameraDialog.addItem(activity.getString(R.string.im_video), () -> recordVideo());
        cameraDialog.show();
    }

    private void takePhoto(Activity activity) {
        // The code is packed with the action's base, so a base of 0 gives 260.
        int requestCode = generateRequestCode(4);
        ImagePickerHelper.PickOptions options = new ImagePickerHelper.PickOptions();
        options.crop = false;
        // The photo is requested uncropped at 720 by 720 pixels. It is written to a new temporary
        // path on each call.
        options.outputWidth = 720;
        options.outputHeight = 720;
        options.outputPath = createTempImagePath();
        ImagePickerHelper.pickImage(activity, 2, options, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends each result to its handler: 1 for a captured video, 4 for a captured photo, 6 for
        // the preview screen's answer and 2 for a local video. Other codes are ignored.
        switch (requestCode) {
            case 1:
                getVideoHelper().onCaptureVideoResult(data);
                break;
            case 4:
                handleCameraImage(requestCode, data);
                break;
            case 6:
                handlePickResult(requestCode, data);
                break;
            case 2:
                getVideoHelper().onGetLocalVideoResult(data);
                break;
        }
    }

    private void handlePickResult(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        // RESULT_SEND is checked first, so if both flags are set the images are sent and no retake
        // starts.
        if (data.getBooleanExtra("RESULT_SEND", false)) {
            sendImages(data);
        } else if (data.getBooleanExtra("RESULT_RETAKE", false)) {
            // 重拍
            String path = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
            switch (requestCode) {
                case 6:
                    // A retake opens the picker again with a code built from 4, so its result goes
                    // back through handleCameraImage and the preview.
                    PickImageActivity.start(getActivity(), generateRequestCode(4), 2, path);
                    break;
            }
        }
    }

    private void handleCameraImage(final int requestCode, Intent data) {
        // A null result intent shows an error toast and stops, so the preview screen is not
        // opened.
        if (data == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        // processCapturedImage fills the new intent with the image paths and shows its own toast
        // when it fails.
        final boolean ok = processCapturedImage(intent, data);
        if (!ok) {
            return;
        }

        intent.setClass(getActivity(), PreviewImageFromCameraActivity.class);
        // The preview's answer comes back under a code built from 6 and is handled by
        // handlePickResult.
        getActivity().startActivityForResult(intent, generateRequestCode(6));
    }

    private boolean processCapturedImage(Intent pickIntent, Intent data) {
        // An empty or missing file_path stops with an error toast before any file is touched.
        String imgPath = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(imgPath)) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return false;
        }

        File f = new File(imgPath);
        pickIntent.putExtra("OrigImageFilePath", imgPath);

        File scaledImg = ImageUtil.getScaledImageFileWithMD5(f, "image/jpeg");

        // from_local defaults to true. Only when it is explicitly false is the original capture
        // deleted, and that happens before the scaled result is checked.
        boolean ok = data.getExtras().getBoolean("from_local", true);
        if (!ok) {
            AttachmentStore.delete(imgPath);
        }

        if (scaledImg == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return false;
        }

        // A thumbnail is made only after scaling succeeds. The preview then receives both the
        // original and the scaled paths.
        ImageUtil.makeThumbnail(getActivity(), scaledImg);

        pickIntent.putExtra("ImageFilePath", scaledImg.getAbsolutePath());
        return true;
    }

    private void sendImages(Intent data) {
        final List<String> compressImageList = data.getStringArrayListExtra("scaled_image_list");
        List<String> originalImageList = data.getStringArrayListExtra("orig_image_list");
        // Both lists must be present, even though only one is used after the is_original choice.
        if (compressImageList == null || originalImageList == null) {
            return;
        }
        List<String> imagePathList;
        if (data.getBooleanExtra("is_original", false)) {
            imagePathList = originalImageList;
        } else {
            imagePathList = compressImageList;
        }

        // Only the first path in the chosen list is checked and uploaded.
        File localFile = new File(imagePathList.get(0));
        long fileSize = FileUtils2.getFileSize(localFile.getAbsolutePath());
        // A size of zero ends the method without any message.
        if (fileSize == 0) {
            return;
        }

        // check file size limit
        long sizeLimitMB = ConversationManager.getInstance().getFileSizeLimit(getHost().cnvCache.getType());
        // The limit depends on the host conversation's type. For example, with a limit of 10 a
        // file size of 11 is rejected with a toast that shows the formatted limit.
        if (fileSize > sizeLimitMB) {
            ToastUtils.showBottomToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(sizeLimitMB)));
            return;
        }

        // The progress dialog opens before the upload and closes in onPostExecute. The upload
        // itself runs in doInBackground.
        BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... params) {
                return ConversationManager.getInstance().uploadFile(imagePathList.get(0), getHost().cnvCache.getType());
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                ((BaseActivity) getActivity()).closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                hideProgress();
                // On success the result object is read as a JSON array string. One message is sent
                // only when the string parses to a non-empty FileVo list; otherwise nothing is
                // sent.
                if (result != null && result.isSuccess()) {
                    String fileList = (String) result.getObject();
                    if (!TextUtils.isEmpty(fileList)) {
                        List<FileVo> fileVoList = JSON.parseArray(fileList, FileVo.class);
                        if (CollectionUtils.isNotEmpty(fileVoList)) {
                            MsgsVo msgsVo = new MsgsVo();
                            msgsVo.setFilesVoList(fileVoList);
                            sendMessage(msgsVo);
                        }
                    }
                } else {
                    // Failure messages are chosen in order: no network, then not logged in, then
                    // result code -80000, which reuses the size-limit text, then a generic upload
                    // failure.
                    if (!NetworkUtils.isNetworkConnected(App.getInstance().getAppContext())) {
                        ToastUtils.showBottomMessage(R.string.nonetworktip_error);
                    } else if (!LoginStateManager.isLoggedIn()) {
                        ToastUtils.showBottomMessage(R.string.connectiontip_reconnect);
                    } else if (result != null && result.getCode() == -80000) {
                        ToastUtils.showBottomToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(sizeLimitMB)));
                    } else {
                        ToastUtils.showBottomMessage(R.string.message_upload_file_fail_tip);
                    }
                }
            }
        };
        // Runs on the task's default executor, whereas uploadVideo uses the SDK thread pool.
        task.execute();
    }

    /**
     * Creates the helper only once, so later results go to the same instance.
     */
    private VideoMessageHelper getVideoHelper() {
        if (videoHelper == null) {
            initVideoHelper();
        }
        return videoHelper;
    }

    private void initVideoHelper() {
        // The callback receives the recorded file and a path. uploadVideo works from the file's
        // absolute path.
        videoHelper = new VideoMessageHelper(getActivity(), (file, path) -> {
            uploadVideo(file, path);
        });
    }

    private void recordVideo() {
        // The recording result returns under a code built from 1 and reaches onCaptureVideoResult.
        getVideoHelper().cameraVideo(generateRequestCode(1));
    }

    private void uploadVideo(File localVideoFile, String path) {
        // A null file ends the method silently, before any size check.
        if (localVideoFile == null) {
            return;
        }

        // check file
        long fileSize = FileUtils2.getFileSize(localVideoFile.getAbsolutePath());
        if (fileSize == 0) {
            return;
        }

        // check file size limit
        long sizeLimitMB = ConversationManager.getInstance().getFileSizeLimit(getHost().cnvCache.getType());
        // Uses the same per-conversation-type limit and toast as sendImages.
        if (fileSize > sizeLimitMB) {
            ToastUtils.showBottomToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(sizeLimitMB)));
            return;
        }

        // The path is read once here and captured by the background task.
        String localFilePath = localVideoFile.getAbsolutePath();
        BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... params) {
                // Runs on the SDK pool given to executeOnExecutor2 below.
                return ConversationManager.getInstance().uploadFile(localFilePath, getHost().cnvCache.getType());
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                // Success and failure handling matches sendImages: a parsed non-empty FileVo list
                // becomes one message, and failures are reported in the same order.
                hideProgress();
                if (result != null && result.isSuccess()) {
                    String fileList = (String) result.getObject();
                    if (!TextUtils.isEmpty(fileList)) {
                        List<FileVo> fileVo = JSON.parseArray(fileList, FileVo.class);
                        if (CollectionUtils.isNotEmpty(fileVo)) {
                            MsgsVo msgsVo = new MsgsVo();
                            msgsVo.setFilesVoList(fileVo);
                            sendMessage(msgsVo);
                        }
                    }
                } else {
                    if (!NetworkUtils.isNetworkConnected(App.getInstance().getAppContext())) {
                        ToastUtils.showBottomMessage(R.string.nonetworktip_error);
                    } else if (!LoginStateManager.isLoggedIn()) {
                        ToastUtils.showBottomMessage(R.string.connectiontip_reconnect);
                    } else if (result != null && result.getCode() == -80000) {
                        ToastUtils.showBottomToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(sizeLimitMB)));
                    } else {
                        ToastUtils.showBottomMessage(R.string.message_upload_file_fail_tip);
                    }
                }
            }
        };
        task.executeOnExecutor2(ThreadPoolManager.getInstance().getSdkPool());
    }

    /**
     * 临时文件用于记录拍摄时的路径
     */
    private String createTempImagePath() {
        // Each call makes a new 32-character UUID name with a .jpg suffix in temporary storage, so
        // photos never share a path.
        return StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
    }
}
