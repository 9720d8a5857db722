package com.jaltalin.linkus.im.business.session.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Records a video with the camera (or takes a picked one) and hands the file and its path to the listener. */
public class VideoMessageHelper {
    private final Activity activity;
    private final VideoMessageHelperListener listener;
    private String videoFilePath;

    public interface VideoMessageHelperListener {
        void onVideoPicked(File file, String path);
    }

    public VideoMessageHelper(Activity activity, VideoMessageHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Opens the camera to record into a new temp .mp4. */
    public void cameraVideo(int requestCode) {
        videoFilePath = StorageUtil.getWritePath(StringUtil.get32UUID() + ".mp4", StorageType.TYPE_TEMP);
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(videoFilePath));
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The recorded video, when the camera wrote it. */
    public void onCaptureVideoResult(Intent data) {
        if (videoFilePath == null) {
            return;
        }
        File file = new File(videoFilePath);
        if (file.exists() && file.length() > 0) {
            listener.onVideoPicked(file, videoFilePath);
        }
    }

    /** A video picked from the device: copied into the temp folder and handed on. */
    public void onGetLocalVideoResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        String path = StorageUtil.getWritePath(StringUtil.get32UUID() + ".mp4", StorageType.TYPE_TEMP);
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            return;
        }
        listener.onVideoPicked(new File(path), path);
    }
}
