/*
 * Shows one extension's avatar, extension number and profile rows, and lets the user replace the
 * avatar or open an editor for one property. findView takes the extension from the launching
 * intent's "data" extra, or from ExtensionManager when there is no intent, then renders it with
 * showExtension and wires the clicks. The avatar flow goes from the photo sheet, through a
 * permission request, to the camera or a crop. onActivityResult then scales the cropped temp photo
 * and hands it to uploadAvatar. Property rows launch UserPropertySettingActivity with request code
 * 3, and its returned extension replaces the field and redraws the text without reloading the
 * avatar.
 */
package com.jaltalin.linkus.business.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.ImageCropActivity;
import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.BitmapUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.PhotoUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PhotoModel;
import com.jaltalin.linkus.model.TagModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.login.AccountManager;
import app.login.LoginManager;
import app.login.PermissionManager;
import app.login.PresenceManager;
import app.login.FloatWindowManager;
import app.login.VideoCallManager;
import app.directory.ExtensionManager;
import app.support.AppEnvironment;
import app.support.AppManager;

import app.blur.CallDialogs;

import permission.PermissionRequester;

public class PersonalInfoActivity extends ToolBarActivity {
    private AvatarImageView avatarView;
    private TextView extensionText;
    private VerticalRecyclerView propertyList;
    private ExtensionModel extension;
    /**
     * Copied from the call-service flag in findView before the first render; controls the chevron,
     * whether the info row is clickable, and each property's editable flag.
     */
    private boolean allowEdit;

    /**
     * Uploads the image file at path off the main thread and shows it in the avatar view on
     * success. The background result is -3 for a missing file, -2 above 20 * 1024 = 20480 bytes,
     * -1 when the SDK is not connected, and otherwise the SDK's code, where 0 means success.
     */
    private void uploadAvatar(final String path) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                File file = new File(path);
                if (file.exists()) {
                    // Same byte target as the one passed to loadScaledBitmap in onActivityResult;
                    // because this check comes first, an oversized file reports -2 even when the
                    // SDK is offline.
                    if (file.length() > 20 * 1024) {
                        return -2;
                    }

                    if (!LoginStateManager.isSdkConnected(activity)) {
                        return -1;
                    }

                    int code = AppSdk.setUserPhotoBlock(path);
                    // On success the extension gets a fixed photo name and is stored through
                    // ExtensionManager; this runs on the background thread and changes the shared
                    // field.
                    if (code == 0) {
                        extension.setPhotoUri("tmp.jpg");
                        ExtensionManager.getInstance().updateExtension(extension);
                    }

                    return code;
                }

                // 头像失效
                return -3;
            }

            @Override
            protected void onPostExecute(Integer aInteger) {
                // Negative values are the local checks above; any non-zero code produces the failure toast.
                if (aInteger != 0) {
                    Logger.info("\u4e0a\u4f20\u5934\u50cf\u5931\u8d25 \u72b6\u6001\u7801\uff1a" + aInteger);
                    showToast(R.string.public_failed);
                } else {
                    String sourceJson = JSON.toJSONString(new PhotoModel(path, "", false, extension
                            .getName()));
                    // The upload can finish after the activity has gone, so loading into an
                    // invalid context is skipped.
                    if (CollectionUtils.isContextInvalid(avatarView.getContext())) {
                        return;
                    }
                    avatarView.loadAvatar(sourceJson);
                }
            }
        }.executeParallel();
    }

    /**
     * Starts a 120 x 120 crop of the shared temp photo, the same path onActivityResult reads for
     * the cropped image; a null Uri does nothing.
     */
    private void cropAvatar() {
        Uri uri = PhotoUtils.toUri(AppEnvironment.getTempPhotoPath());
        if (uri != null){
            PhotoUtils.cropImage(activity, uri, 120, 120);
        }
    }

    /**
     * Starts the camera writing to the camera temp path, the path that case 0 of onActivityResult
     * reads back; an empty path does nothing.
     */
    private void openCamera() {
        String path = AppEnvironment.getCameraTempPath(false);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            SystemUtils.startCamera(activity, file);
        }
    }

    /**
     * Renders the extension number, the edit affordance and the property rows; updateAvatar is
     * false for request code 3, where only text fields changed.
     */
    private void showExtension(ExtensionModel extension, boolean updateAvatar) {
        if (updateAvatar){
            String json = AppManager.getExtensionPhotoJson(extension);
            avatarView.loadAvatar(json);
        }

        // Cleared before append so a re-render does not stack a second copy of the line.
        extensionText.setText("");
        String extTitle = activity.getString(R.string.contacts_ext);
        extensionText.append(extTitle + ": " + extension.getExtension());
        // With editing off the chevron is removed and the container disabled, so its click
        // listener, the photo sheet, no longer fires.
        if (!allowEdit) {
            extensionText.setCompoundDrawablesRelative(null, null, null, null);
            findViewById(R.id.user_info_container).setEnabled(false);
        }else {
            extensionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            findViewById(R.id.user_info_container).setEnabled(true);
        }
        loadProperties(extension);
    }

    private void onCameraChoice(int which) {
        requestCameraPermission();
    }

    private void onGalleryChoice(int which) {
        // From Android 10 (Q) the crop starts without asking for write-storage permission; older
        // versions request it first and crop only when it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cropAvatar();
        } else {
            requestStoragePermission();
        }
    }

    private void showPhotoChooser(View v){
        CallDialogs.showPhotoSheet(activity, this::onCameraChoice, this::onGalleryChoice);
    }

    /**
     * Maps the row's tag, a string resource id, to the property key the editor switches on; e.g. a
     * row tagged R.string.me_mobile opens the editor with "mobile". Other tags do nothing.
     */
    private void onPropertyItemClick(List<TagModel> data, BaseQuickAdapter adapter, View view, int position) {
        TagModel item = data.get(position);
        int tag = item.getTag();
        switch (tag) {
            case R.string.me_name:
                UserPropertySettingActivity
                        .launchForProperty(PersonalInfoActivity.this, extension, "name");
                break;
            case R.string.contacts_firstname:
                UserPropertySettingActivity
                        .launchForProperty(PersonalInfoActivity.this, extension, "first_name");
                break;
            case R.string.contacts_lastname:
                UserPropertySettingActivity
                        .launchForProperty(PersonalInfoActivity.this, extension, "last_name");
                break;
            case R.string.me_mobile:
                UserPropertySettingActivity
                        .launchForProperty(PersonalInfoActivity.this, extension, "mobile");
                break;
            case R.string.feedback_email:
                UserPropertySettingActivity
                        .launchForProperty(PersonalInfoActivity.this, extension, "email");
                break;
            default:
                break;
        }
    }

    private void requestCameraPermission(){
        // Blocked only when a video call is active and its floating window is shown at the same
        // time; otherwise CAMERA is requested and openCamera runs when granted, while a denial
        // does nothing.
        if (!VideoCallManager.getInstance().isVideoCall() || !FloatWindowManager.getInstance().isFloatWindowShown()) {
            PermissionManager.getInstance().requestPermissionsWithDialog(activity,
                    new PermissionRequester.PermissionListener() {
                        @Override
                        public void onSuccessful(List<String> permissions) {
                            openCamera();
                        }

                        @Override
                        public void onFailure(List<String> permissions) {

                        }
                    }, Manifest.permission.CAMERA);
        }else {
            ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
            Logger.info("\u60ac\u6d6e\u7a97\u4e0d\u652f\u6301\u8be5\u64cd\u4f5c");
        }
    }

    private void requestStoragePermission(){
        // Requested only before Android 10; cropAvatar runs when granted and a denial does
        // nothing.
        PermissionManager.getInstance().requestPermissionsWithDialog(activity,
                new PermissionRequester.PermissionListener() {
                    @Override
                    public void onSuccessful(List<String> permissions) {
                        cropAvatar();
                    }

                    @Override
                    public void onFailure(List<String> permissions) {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds the rows for UserPropertyAdapter; each TagModel carries a label resource id, the
     * current value and an editable flag taken from allowEdit.
     */
    private void loadProperties(ExtensionModel extension) {
        List<TagModel> properties = new ArrayList<>();
        boolean allowModify = this.allowEdit;

        // Supported servers show separate first and last name rows, others a single name row.
        if (LoginManager.getInstance().isSupportedServer()) {
            boolean first = ExtensionManager.getInstance().isFirstLast(LoginManager.getInstance().getNameDisplayFormat());
            // Last name is added alone first, so inserting first name at index 0 gives [first,
            // last] and at index 1 gives [last, first].
            properties.add(new TagModel(R.string.contacts_lastname, extension.getLastName(), allowModify));
            // First name goes before last name when the display format puts it first
            properties.add(first ? 0 : 1,
                    new TagModel(R.string.contacts_firstname, extension.getFirstName(), allowModify));
        } else {
            properties.add(new TagModel(R.string.me_name, extension.getName(), allowModify));
        }

        properties.add(new TagModel(R.string.me_mobile, extension.getMobile(), allowModify));

        // Email cannot be edited when the login name is an email address
        AccountModel lastAccount = AccountManager.getInstance().getSavedAccount();
        boolean isOAuth = lastAccount != null && lastAccount.getLoginName() != null &&
                lastAccount.getLoginName().contains("@");
        boolean disableEdit = !allowModify || isOAuth;
        properties.add(new TagModel(R.string.feedback_email, extension.getEmail(), !disableEdit));

        UserPropertyAdapter adapter = new UserPropertyAdapter(properties);
        propertyList.setAdapter(adapter);
        // A new adapter replaces the old one on every render, and the handler captures this list,
        // so positions match these rows.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> onPropertyItemClick(properties, adapter1, view, position));
    }

    public static void launch(Context context, ExtensionModel extension) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        intent.putExtra("data", extension);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    private void setListener() {
        // Opens PhotoActivity with the same photo JSON that showExtension loads into the avatar;
        // ignored until an extension is known.
        avatarView.setOnClickListener(v -> {
            if (extension == null) return;

            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("data", AppManager.getExtensionPhotoJson(extension));
            startActivity(intent);
        });

        findViewById(R.id.user_info_container).setOnClickListener(this::showPhotoChooser);
    }

    public PersonalInfoActivity() {
        super(R.layout.activity_personal_info, R.string.me_personal);
    }

    @Override
    public void findView() {
        avatarView = (AvatarImageView) findViewById(R.id.avatar_personal_iv);
        extensionText = (TextView) findViewById(R.id.extension_tv);
        propertyList = (VerticalRecyclerView) findViewById(R.id.rvUserProperty);

        Intent intent = getIntent();
        allowEdit = PresenceManager.getInstance().isCallServiceEnabled();

        // With an intent the extension comes from its "data" extra and may be null; only when
        // there is no intent is the logged-in extension used.
        if (intent != null) {
            extension = CompatUtils.getSerializableExtraCompat(intent, "data", ExtensionModel.class);
            // The extra is read under the exact key "focuseMobile"; when true a tip toast is
            // shown.
            boolean focusMobile = intent.getBooleanExtra("focuseMobile", false);
            if (focusMobile) {
                showToast(R.string.presence_tip_set_mobile);
            }
        } else {
            extension = ExtensionManager.getInstance().getLoginExtension();
        }
        if (extension != null) {
            showExtension(extension, true);
        }

        Logger.info("PersonalInfo:%s", JSON.toJSONString(extension));

        setListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;

        String imagePath = AppEnvironment.getTempPhotoPath();
        Uri uri = PhotoUtils.toUri(imagePath);

        switch (requestCode) {
            case 0:
                //拍照
                String path = AppEnvironment.getCameraTempPath(false);
                // Camera case: the image at the camera temp path, the one openCamera used, goes to
                // the crop screen only if it exists and the temp photo path gives a Uri.
                if (TextUtils.isEmpty(path)) return;

                File file = new File(path);
                if (file.exists()) {
                    Logger.debug("mkdir:%b", file.mkdir());
                }

                if (uri != null && file.exists()) {
                    ImageCropActivity.startCropFromPath(this, file.getAbsolutePath());
                }
                break;
            case 1:
                //相册
                Uri imageUri = data.getData();
                // Gallery case: the picked content Uri from the result goes straight to the crop
                // screen.
                ImageCropActivity.startCropFromUri(this, imageUri);
                break;
            case 2:
                //裁剪
                if (uri != null) {
                    // Crop case: the cropped image must exist at the temp path and the call
                    // service must be enabled before anything is uploaded.
                    File fileCrop = new File(imagePath);
                    if (!fileCrop.exists()) {
                        return;
                    }

                    if (!PresenceManager.getInstance().isCallServiceEnabled()) {
                        showLongToast(R.string.login_forgetpassword_error_ras);
                        return;
                    }

                    new BackgroundTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // Scales the crop in place (same source and target path) to 120 px
                            // with a 20 * 1024 byte target; a null bitmap means scaling failed and
                            // no upload is tried.
                            return BitmapUtils.loadScaledBitmap(imagePath, imagePath, 120, 20 * 1024L);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }

                            uploadAvatar(imagePath);
                        }
                    }.executeParallel();
                }
                break;
            case 3:
                // Result of launchForProperty: the edited extension replaces the field and only
                // the text and rows are redrawn.
                extension = CompatUtils.getSerializableExtraCompat(data, "data", ExtensionModel.class);
                Logger.info("\u4fdd\u5b58\u7528\u6237\u5355\u9879\u4fe1\u606f(\u975e\u5934\u50cf) \u53d8\u66f4\u901a\u77e5" + extension);
                showExtension(extension, false);
                break;
            default:
                break;
        }
    }
}
