/*
 * Drives the video side of calls through AppSdk3: camera choice, local preview, remote video
 * display, and a delayed video switch. showVideo stores the window id and the remote width/height
 * ratio on the InCallModel. It then polls in the background until that ratio changes and publishes
 * the new value. initScale reads the stored ratio to fit a TextureView. captureFront is set by
 * startCamera, toggleCaptureDevice and resetVideoCall and read by updateTransform.
 * scheduleSwitchVideo and cancelSwitchTask share the timer fields under this object's lock.
 */
package app.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.InCallModel;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import event.ScaleChangedEvent;
import event.SwitchVideoEvent;
import log.Logger;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;
import app.call.VideoStatus;
import app.call.VideoUiType;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton holding video-call state: camera choice, local preview flag, the remote aspect-ratio
 * polling task and the 20 s switch timer. The switch fields are guarded by this object's lock; the
 * others are plain and shared across the timer and pool threads.
 */
public class VideoCallManager {
    private static volatile VideoCallManager instance;
    /**
     * True selects device 1 in setCaptureDevices and false selects device 0. updateTransform uses
     * it to decide on mirroring.
     */
    private boolean captureFront = false;
    private boolean switchPending = false;
    /**
     * Set by startVideoPreview and cleared by stopVideoPreview, so the SDK stop call runs once per
     * start.
     */
    private boolean previewing = false;
    private boolean hideDialPad;
    /**
     * At most one ratio-polling task at a time. It nulls itself when it finishes or is cancelled
     * so the next showVideo can start another.
     */
    private BackgroundTask<Void, Void, Float> scaleTask;
    private Timer switchTimer;
    private TimerTask switchTask;

    public static VideoCallManager getInstance() {
        if (instance == null) {
            synchronized (VideoCallManager.class) {
                if (instance == null) {
                    instance = new VideoCallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Parses the JSON from getRemoteWindow and divides width by height; a 1280x720 window gives
     * about 1.78.
     */
    private float getScaleXY(int winId) {
        JSONObject jsonObject = JSON.parseObject(AppSdk3.getRemoteWindow(winId));
        int width = jsonObject.getInteger("width");
        int height = jsonObject.getInteger("height");
        Logger.debug("getScaleXY size=%dX%d", width, height);
        float scaleXY = CollectionUtils.divide(width, height, 2);
        Logger.debug("getScaleXY size=%dX%d, scaleXY=%f", width, height, scaleXY);
        return scaleXY;
    }

    private boolean isTransformed(@NonNull TextureView textureView) {
        // Any non-identity matrix counts, so the mirror applied by mirrorView is what this
        // detects.
        return !textureView.getTransform(null).isIdentity();
    }

    /**
     * Scaling x by -1 flips the image around the left edge, and translating by the width brings it
     * back into view. At width 400, x=0 maps to 400 and x=400 maps to 0. setScale replaces any
     * earlier matrix contents.
     */
    private void mirrorView(TextureView textureView) {
        Matrix matrix = textureView.getTransform(null);
        matrix.setScale(-1, 1);
        matrix.postTranslate(textureView.getWidth(), 0);
        textureView.setTransform(matrix);
    }

    public void stopVideoPreview() {
        if (previewing) {
            previewing = false;
            AppSdk3.stopVideoPreview();
            Logger.info("VideoCallManager stopVideoPreview");
        }
    }

    /**
     * The call goes on while the app is in the background (its notification is shown): a video
     * call's local camera preview has no screen to draw on and is stopped; the call screen starts
     * it again when it comes back.
     */
    public void bindCall(InCallModel call) {
        // Any status above Voice's ordinal is treated as video.
        if (call != null && call.getVideoStatus() > VideoStatus.Voice.ordinal()) {
            stopVideoPreview();
        }
    }

    /**
     * A video call starts on the front camera.
     */
    public void startCamera() {
        captureFront = true;
        AppSdk3.setCaptureDevices(1);
        Logger.info("VideoCallManager startCamera front");
    }

    public void toggleCaptureDevice() {
        captureFront = !captureFront;
        // Flips the camera, using the same 1 = front mapping as startCamera.
        AppSdk3.setCaptureDevices(captureFront ? 1 : 0);
    }

    /**
     * For each call with a matching id, starts a door preview and marks its preview status "auto"
     * under the InCallModel class lock. A non-empty preview status makes getVideoUiType return the
     * DoorPreview variants.
     */
    public void openDoorPreview(int callId) {
        if (CallManager.getInstance().hasCalls()) {
            for (InCallModel model : CallManager.getInstance().getCallList()) {
                if (model.getCallId() == callId) {
                    AppSdk3.doorPreview(callId);

                    synchronized (InCallModel.class) {
                        model.setPreviewStatus("auto");
                    }
                }
            }
        }
    }

    public VideoUiType getVideoUiType(InCallModel model) {
        VideoUiType videoUiType;
        if (model != null) {
            if (model.getVideoStatus() == VideoStatus.Voice.ordinal()) {//语音
                videoUiType = VideoUiType.Voice;
            } else if (model.getVideoStatus() == VideoStatus.VideoRing.ordinal()) {//视频来电
                if (TextUtils.isEmpty(model.getPreviewStatus())) {
                    videoUiType = VideoUiType.VideoRing;
                } else {
                    videoUiType = VideoUiType.DoorPreviewRing;
                }
            } else {//视频
                if (TextUtils.isEmpty(model.getPreviewStatus())) {
                    videoUiType = VideoUiType.Video;
                } else {
                    videoUiType = VideoUiType.DoorPreview;
                }
            }
        } else {
            videoUiType = VideoUiType.Null;
        }

        Logger.info("getVideoUIType:" + videoUiType.name());
        return videoUiType;
    }

    /**
     * Fits the remote ratio into the view by shrinking one axis, and skips views that are GONE.
     * For a 1080x1920 view the ratio is about 0.56. A remote ratio of 1.78 is wider, so scaleY
     * becomes about 0.56/1.78 ≈ 0.31. A remote ratio of 0.5 is narrower, so scaleX becomes about
     * 0.5/0.56 ≈ 0.89.
     */
    public void initScale(InCallModel model, TextureView textureView) {
        if (textureView.getVisibility() == View.GONE) {
            return;
        }
        float scaleXY = model.getScaleXY();
        Logger.info("initScaleXY ScaleXY=%f, %dX%d", scaleXY, textureView.getWidth(), textureView.getHeight());
        float screenScaleXY = CollectionUtils.divide(textureView.getWidth(), textureView.getHeight(), 2);
        float ratio = CollectionUtils.divide(screenScaleXY, scaleXY, 2);
        if (scaleXY > screenScaleXY) {
            textureView.setScaleY(ratio);
        } else {
            textureView.setScaleX(CollectionUtils.divide(scaleXY, screenScaleXY, 2));
        }
    }

    /**
     * The front camera always gets the identity transform. The back camera gets identity when
     * isFlip is set and the mirror otherwise. The view is touched only when its current state
     * differs.
     */
    public void updateTransform(TextureView textureView, boolean isFlip) {
        boolean isTransformed = isTransformed(textureView);
        if (captureFront) {
            if (isTransformed) {
                textureView.setTransform(null);
            }
        } else {
            if (isFlip) {
                if (isTransformed) {
                    textureView.setTransform(null);
                }
            } else {
                if (!isTransformed) {
                    mirrorView(textureView);
                }
            }
        }
    }

    public boolean hasCameraPermission() {
        Context context = App.getInstance().getAppContext();
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isHideDialPad() {
        return hideDialPad;
    }

    /**
     * Only the first call in the list is checked.
     */
    public boolean isVideoCall() {
        if (CallManager.getInstance().hasCalls()) {
            InCallModel sMainModel = CallManager.getInstance().getCallList().getFirst();
            return sMainModel.getVideoStatus() > VideoStatus.Voice.ordinal();
        }
        return false;
    }

    public synchronized boolean isSwitching() {
        return switchPending;
    }

    public boolean isTextureReady(@Nullable SurfaceTexture surface) {
        // A zero timestamp is taken to mean no frame has reached the texture yet.
        return surface != null && surface.getTimestamp() != 0L;
    }

    /**
     * Refreshes capture up to 3 times, and only while the device count is exactly 3, sleeping 100
     * ms after each refresh. This blocks the caller for up to about 300 ms. An interrupt is
     * printed and the loop goes on.
     */
    public void refreshCaptureDevices() {
        int N = 3;
        for (int i = 0; i < N && AppSdk3.getCaptureDeviceCount() == N; i++) {
            AppSdk3.refreshCapture();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the removed call was video and the new first call is not video, or no calls remain, the
     * camera flag goes back to false and the preview stops. Removing a voice call changes nothing.
     */
    public void resetVideoCall(InCallModel removeModel, LinkedList<InCallModel> data) {
        Logger.info("resetVideoCall removeModel=" + removeModel);
        if (removeModel != null) {
            boolean removeVideo = (removeModel.getVideoStatus() == VideoStatus.VideoRing.ordinal()
                    || removeModel.getVideoStatus() == VideoStatus.Video.ordinal());
            boolean isCurrentVideo = false;
            if (CollectionUtils.isNotEmpty(data)) {
                InCallModel currModel = data.getFirst();
                isCurrentVideo = currModel.getVideoStatus() == VideoStatus.VideoRing.ordinal()
                        || currModel.getVideoStatus() == VideoStatus.Video.ordinal();
            }
            if (removeVideo && !isCurrentVideo) {
                captureFront = false;
                stopVideoPreview();
            }
        }
    }

    public void setHideDialPad(boolean hideDialPad) {
        Logger.info("setHideDialPad====" + hideDialPad);
        this.hideDialPad = hideDialPad;
    }

    public void showWwanTip() {
        Context context = App.getInstance().getAppContext();
        if (NetworkUtils.isMobileNetwork(context)) {
            ToastUtils.showCenterToast(R.string.call_video_wwan_tip);
        }
    }

    public void showVideo(Surface surface, InCallModel model) {
        // The SDK returns the window id that getScaleXY and the polling task then query.
        int winId = AppSdk3.showVideo(surface, model.getCallId());
        model.setWinId(winId);

        float scaleXY = getScaleXY(winId);
        model.setScaleXY(scaleXY);

        Logger.info("VideoCallManager showVideo scaleXY==" + scaleXY);

        if (scaleTask == null || scaleTask.isCancelled()) {
            scaleTask = new BackgroundTask<Void, Void, Float>() {
                @Override
                protected Float doInBackground(Void... voids) {
                    // Both values start equal. The loop rereads the ratio every 100 ms, up to 99
                    // times (about 9.9 s), until it differs. The return in finally overrides the
                    // others, so the result is always the last value read, even after an
                    // exception, and the original ratio if it never changed.
                    float scaleXY = model.getScaleXY();
                    float curScaleXY = model.getScaleXY();
                    try {
                        int count = 0;
                        do {
                            Thread.sleep(100);
                            curScaleXY = getScaleXY(winId);
                            count++;
                        } while (count < 99 && curScaleXY == scaleXY);
                        if (curScaleXY != scaleXY) {
                            return curScaleXY;
                        }
                    } catch (Exception e) {
                        AppEnvironment.handleCrash(e, "showVideo getScaleXY");
                    } finally {
                        return curScaleXY;
                    }
                }

                @Override
                protected void onPostExecute(Float scaleXY) {
                    super.onPostExecute(scaleXY);
                    // Publishes only while calls exist. The event is sticky so the call screen
                    // receives it even if it subscribes later.
                    if (CallManager.getInstance().hasCalls()) {
                        EventBus.getDefault().postSticky(new ScaleChangedEvent(scaleXY));
                        FloatWindowManager.getInstance().setVideoScale(scaleXY);
                        Logger.info("VideoCallManager showVideo finally scaleXY==" + scaleXY);
                    }
                    scaleTask = null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    scaleTask = null;
                }
            };
            scaleTask.executeOnExecutor2(ThreadPoolManager.getInstance().getConnectPool());
        }
    }

    /**
     * 开启20s切换页面定时器
     */
    public synchronized void scheduleSwitchVideo(int winId) {
        // While a switch is pending, further calls reschedule nothing, so the first winId is used.
        // switchPending is set only when a new timer is created.
        if (switchTimer == null) {
            switchTimer = new Timer();
            switchPending = true;
        }
        if (switchTask == null) {
            switchTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (VideoCallManager.this) {
                        // A run belonging to a task that has been cancelled or replaced stops
                        // here. The fields are cleared under the lock, and the SDK call happens
                        // outside it.
                        if (switchTask != this) {
                            return;
                        }
                        switchTask = null;
                        switchTimer = null;
                        switchPending = false;
                    }

                    int preview = 0;

                    AppSdk3.switchVideo(winId, preview);

                    // The sticky SwitchVideoEvent is posted only when camera permission is
                    // missing.
                    if (!getInstance().hasCameraPermission()) {
                        EventBus.getDefault().postSticky(new SwitchVideoEvent(winId, preview));
                    }
                }
            };
            long delay = 20 * 1000;
            switchTimer.schedule(switchTask, delay);
        }
    }

    /**
     * Sets previewing before calling the SDK, so a later stopVideoPreview still calls stop even if
     * this start returned an error code.
     */
    public int startVideoPreview(SurfaceTexture surfaceTexture) {
        previewing = true;
        Logger.info("VideoCallManager startVideoPreview");
        return AppSdk3.startVideoPreview(new Surface(surfaceTexture));
    }

    /**
     * Clears the pending flag first. With nothing scheduled, that flag is the only change.
     */
    public synchronized void cancelSwitchTask() {
        switchPending = false;
        if (switchTask != null) {
            switchTask.cancel();
            switchTask = null;
        }
        if (switchTimer != null) {
            switchTimer.cancel();
            switchTimer = null;
        }
    }
}
