/*
 * Asks for the camera permission, then starts the camera app writing into a new temp .jpg exposed
 * through a FileProvider URI, and keeps that path in photoPath. When the result comes back through
 * this action's request code, the photo is sent to this session as an image message, provided the
 * file was written.
 */
package com.jaltalin.linkus.im.business.session.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.daren.ring.R;
import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.string.StringUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;
import java.util.List;

import app.login.PermissionManager;
import permission.PermissionRequester;

/** Takes a photo with the camera and sends it. */
public class CameraAction extends BaseAction {
    private static final int TAKE_PHOTO = 2;
    /**
     * Set when the camera is started and read when its result arrives; it is null before that.
     */
    private String photoPath;

    public CameraAction() {
        super(R.mipmap.icon_im_camera, R.string.im_camera);
    }

    /** The camera app may be started once the camera permission the app declares is granted (as the avatar photo asks). */
    @Override
    public void onClick() {
        PermissionManager.getInstance().requestPermissionsWithDialog(getActivity(), new PermissionRequester.PermissionListener() {
            @Override
            public void onSuccessful(List<String> permissions) {
                takePhoto();
            }

            @Override
            public void onFailure(List<String> permissions) {
            }
        }, Manifest.permission.CAMERA);
    }

    private void takePhoto() {
        photoPath = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
        Activity activity = getActivity();
        // The authority is the package name plus ".fileprovider"; FileProvider throws if no
        // provider with that authority covers the temp folder.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(photoPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write the photo into the app's file through the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The low 8 bits hold TAKE_PHOTO and the bits above hold this action's index, so the
        // result is routed back here.
        activity.startActivityForResult(intent, makeRequestCode(TAKE_PHOTO));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode arrives with only its low 8 bits, so it is compared with TAKE_PHOTO
        // directly; a cancelled capture sends nothing.
        if (requestCode != TAKE_PHOTO || resultCode != Activity.RESULT_OK || photoPath == null) {
            return;
        }
        File file = new File(photoPath);
        // Sends only when the camera actually wrote data into the file.
        if (file.exists() && file.length() > 0) {
            sendMessage(MessageBuilder.createImageMessage(getAccount(), getSessionType(), file));
        }
    }
}
