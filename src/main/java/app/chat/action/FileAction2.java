/*
 * Lets the user pick one file of any type and send it as a single chat message. onClick checks the
 * connection and a LoginManager flag. It then opens the system document picker directly on Android
 * 10 and above, and on older versions only after WRITE_EXTERNAL_STORAGE is granted.
 * onActivityResult resolves the file's path and name and copies the content locally on Android 10
 * and above. It then checks the size against the conversation type's limit and uploads on the SDK
 * thread pool. The JSON reply is parsed into FileVos and sent as one message, and each kind of
 * failure gets its own toast.
 */
package app.chat.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.UriUtils;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;

import app.blur.UriCopier;
import app.login.ConversationManager;
import app.login.LoginManager;
import app.login.PermissionManager;
import app.threadpool.ThreadPoolManager;

import permission.PermissionRequester;
import log.Logger;

import java.util.List;

public class FileAction2 extends BaseAction2 {

    private static final long serialVersionUID = 7907453165676896565L;

    public FileAction2() {
        super(R.mipmap.icon_im_file, R.string.im_file_send);
    }

    @Override
    public void onClick() {
        if (!ConversationManager.getInstance().isConnected()) {
            ToastUtils.showBottomMessage(R.string.message_tip_chat_stop);
            return ;
        }

        // When isPrivacyAccepted returns true, the disaster-recovery tip replaces the picker and
        // the click does nothing else.
        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return ;
        }

        // Android 10 and above open the picker without asking for storage permission, while older
        // versions go through the permission dialog first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openFilePicker();
        } else {
            requestStoragePermission(getActivity());
        }
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        getActivity().startActivityForResult(intent, generateRequestCode(3));
    }

    private void requestStoragePermission(Activity activity) {
        // The picker opens only from onSuccessful, after the permission has been granted.
        PermissionManager.getInstance().requestPermissionsWithDialog(activity, new PermissionRequester.PermissionListener() {
            @Override
            public void onSuccessful(List<String> permissionsGranted) {
                openFilePicker();
            }

            @Override
            public void onFailure(List<String> permissionsDenied) {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // 带参数返回调用
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with RESULT_OK and a non-null Intent goes on; any other result is
        // ignored without feedback.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            DocumentFile documentFile = DocumentFile.fromSingleUri(getActivity(), uri);
            String path = UriUtils.getPathFromUri(getActivity(),uri);
            // The display name from DocumentFile is preferred. The last segment of the resolved
            // path is used only when no DocumentFile could be built.
            String fileName =  documentFile != null ? documentFile.getName() : FileUtil.getFileNameFromPath(path);

            // Android 10 及以上先将所选文件拷贝到本地，再使用拷贝后的路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and above the path is replaced by a local copy, so both the size
                // check and the upload use the copied file.
                path = UriCopier.copyUriToPath(getActivity(),uri, fileName);
            }

            Logger.log("FileAction onActivityResult path = %s fileName = %s",path, fileName);
            long fileSize = FileUtils2.getFileSize(path);
            // A zero size or null path shows the generic send tip and uploads nothing.
            if (fileSize == 0 || path == null) {
                ToastUtils.showBottomToastText(getActivity().getString(R.string.im_tip_file_send));
            } else {
                // The size limit depends on the conversation type, so the same file can pass in
                // one kind of chat and be refused in another.
                long sizeLimit = ConversationManager.getInstance().getFileSizeLimit(getHost().cnvCache.getType());

                // A file larger than the limit is refused before any upload, with the limit
                // formatted by FileUtils2.formatFileSize in the toast.
                if (fileSize > sizeLimit) {
                    ToastUtils.showBottomToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(sizeLimit)));
                } else {
                    // path is reassigned above, so it is not effectively final. This final copy
                    // lets the anonymous BackgroundTask capture it.
                    String uploadPath = path;
                    new BackgroundTask<Void, Void, ResultModel>() {
                        @Override
                        protected ResultModel doInBackground(Void... voids) {
                            return ConversationManager.getInstance().uploadFile(uploadPath, getHost().cnvCache.getType());
                        }

                        @Override
                        protected void onPreExecute() {
                            showProgress();
                        }

                        @Override
                        protected void onPostExecute(ResultModel resultModel) {
                            hideProgress();
                            if (resultModel != null && resultModel.isSuccess()) {
                                // Here the result object is a JSON string that fastjson parses
                                // into FileVos, unlike the list that uploadFiles returns in the
                                // album flow.
                                String objectStr = (String) resultModel.getObject();

                                if (!TextUtils.isEmpty(objectStr)) {
                                    List<FileVo> fileVos = JSON.parseArray(objectStr, FileVo.class);

                                    if (CollectionUtils.isNotEmpty(fileVos)) {
                                        MsgsVo msgsVo = new MsgsVo();
                                        // All parsed FileVos are attached to one message.
                                        msgsVo.setFilesVoList(fileVos);
                                        sendMessage(msgsVo);
                                    }
                                }

                            } else {
                                Logger.log("upload file fail:" + (resultModel == null ? null : JSON.toJSONString(resultModel.getObject())));
                                // Checked in order: no network, then not logged in, then code
                                // -80000, which is treated as the size limit and shows the same
                                // tip as the pre-upload check. Any other failure gets the generic
                                // failure message.
                                if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
                                    ToastUtils.showBottomMessage(R.string.nonetworktip_error);
                                } else if(!LoginStateManager.isLoggedIn()) {
                                    ToastUtils.showBottomMessage(R.string.connectiontip_reconnect);
                                } else if (resultModel != null && resultModel.getCode() == -80000) {
                                    ToastUtils.showBottomToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(sizeLimit)));
                                } else {
                                    ToastUtils.showBottomMessage(R.string.login_tfa_resend_fail);
                                }
                            }
                        }
                    }.executeOnExecutor2(ThreadPoolManager.getInstance().getSdkPool());
                }
            }
        }
    }
}
