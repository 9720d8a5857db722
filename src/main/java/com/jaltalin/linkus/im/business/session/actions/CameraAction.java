package com.jaltalin.linkus.im.business.session.actions;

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

/** Takes a photo with the camera and sends it. */
public class CameraAction extends BaseAction {
    private static final int TAKE_PHOTO = 2;
    private String photoPath;

    public CameraAction() {
        super(R.mipmap.icon_im_camera, R.string.im_camera);
    }

    @Override
    public void onClick() {
        photoPath = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
        Activity activity = getActivity();
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(photoPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, makeRequestCode(TAKE_PHOTO));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TAKE_PHOTO || resultCode != Activity.RESULT_OK || photoPath == null) {
            return;
        }
        File file = new File(photoPath);
        if (file.exists() && file.length() > 0) {
            sendMessage(MessageBuilder.createImageMessage(getAccount(), getSessionType(), file));
        }
    }
}
