/*
 * Shows a draggable overlay window for the ongoing call while the full call screen is closed, and
 * tapping the overlay returns to that screen. showFloatWindow, or the permission dialog path, sets
 * the shared floatWindowShown flag and closes the call activity. createFloatWindow builds the
 * overlay, and its show and hide callbacks check that flag to decide whether to keep the overlay
 * or dismiss it. Once the overlay exists, refreshFloatWindow fills it from the first call in
 * CallManager's list with live video or an avatar, plus a status line or a running timer. The flag
 * must be set before the overlay appears, or the show callback dismisses it at once.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Chronometer;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.permission.PermissionUtils;

import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import log.Logger;
import app.support.AppManager;
import app.call.VideoStatus;

public class FloatWindowManager {
    private static volatile FloatWindowManager instance;

    private boolean hasCallView;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }


    /**
     * True while the call should appear in the overlay instead of the call activity.
     * refreshFloatWindow and setVideoScale do nothing while it is false, and the show callback
     * dismisses the overlay if it appears while false.
     */
    private boolean floatWindowShown;

    public void createFloatWindow(Context context) {
        // Every EasyFloat call here addresses the window by the tag "FLOAT_WINDOW", so the string
        // must match everywhere.
        if (EasyFloat.isShow("FLOAT_WINDOW")) {
            // Only one overlay may exist, so a second call while it is showing leaves the existing
            // one untouched.
            return;
        }
        Logger.info("createFloatWindow");
        // setFilter keeps the overlay off CallContainerActivity, so it stays hidden while the full
        // call screen is in front. The layout callback attaches the tap handler to the inflated
        // view.
        EasyFloat.with(context).setLayout(R.layout.layout_floating_window, view -> bindFloatClick(context, view)).setGravity(Gravity.END | Gravity.TOP).setAnimator(new DefaultAnimator()).setSidePattern(SidePattern.RESULT_SIDE).setFilter(CallContainerActivity.class).setShowPattern(ShowPattern.ALL_TIME).setTag("FLOAT_WINDOW").registerCallbacks(new OnFloatCallbacks() {
            @Override
            public void drag(@NotNull View view, @NotNull MotionEvent event) {
                Logger.debug("FloatWindow drag");
            }

            @Override
            public void dragEnd(@NotNull View view) {
                Logger.debug("FloatWindow dragEnd");
            }

            @Override
            public void hide(@NotNull View view) {
                Logger.debug("FloatWindow hide");
                // A hide request keeps the window for later only while the flag is set; otherwise
                // the window is torn down so a stale overlay cannot come back.
                if (isFloatWindowShown()) {
                    EasyFloat.hide("FLOAT_WINDOW");
                } else {
                    EasyFloat.dismiss("FLOAT_WINDOW");
                }
            }

            @Override
            public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                Logger.debug("FloatWindow createdResult isCreated:%b", isCreated);
                if (isCreated) {
                    // Content is filled only after creation succeeds, because refreshFloatWindow
                    // looks the view up by tag and returns early if it is not there.
                    refreshFloatWindow();
                }
            }

            @Override
            public void dismiss() {
                Logger.debug("FloatWindow dismiss");
            }

            @Override
            public void touchEvent(@NotNull View view, @NotNull MotionEvent event) {
                Logger.debug("FloatWindow touchEvent");
            }

            @Override
            public void show(@NotNull View view) {
                Logger.debug("FloatWindow show");
                // If the overlay reappears after the flag was cleared, it is dismissed instead of
                // shown.
                if (!isFloatWindowShown()) {
                    EasyFloat.dismiss("FLOAT_WINDOW");
                }
            }
        }).show();
    }

    public boolean isFloatWindowShown() {
        return floatWindowShown;
    }

    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(App.getInstance().getAppContext());
    }

    public void refreshFloatWindow() {
        if (!isFloatWindowShown()) {
            return;
        }
        // With no calls left the overlay has nothing to show, so it is dismissed.
        if (CallManager.getInstance().hasCalls()) {
            View shownWindow = EasyFloat.getFloatView("FLOAT_WINDOW");
            if (shownWindow == null) {
                return;
            }
            VideoView videoView = shownWindow.findViewById(R.id.videoView);
            AvatarImageView avatarImageView = shownWindow.findViewById(R.id.civ_incall_avatar);
            Chronometer timerText = shownWindow.findViewById(R.id.tv_call_time);


            // Only the first call in the list is drawn; any other calls are not reflected in the
            // overlay.
            InCallModel call = CallManager.getInstance().getCallList().getFirst();
            // Video and VideoRing statuses get the video surface; every other status shows the
            // avatar.
            if (call.getVideoStatus() == VideoStatus.Video.ordinal() || call.getVideoStatus() == VideoStatus.VideoRing.ordinal()) {
                showVideoCall(videoView, avatarImageView, call);
            } else {
                showAvatarCall(videoView, avatarImageView, call);
            }
            updateCallStatusText(timerText, call);
        } else {
            EasyFloat.dismiss("FLOAT_WINDOW");
        }
    }

    /**
     * Stores the scale on the first call and reapplies it to the overlay's texture view through
     * VideoCallManager, then redraws the status text. It uses the same flag and no-call guards as
     * refreshFloatWindow.
     */
    public void setVideoScale(float scale) {
        if (!isFloatWindowShown()) {
            return;
        }
        if (CallManager.getInstance().hasCalls()) {
            View shownWindow = EasyFloat.getFloatView("FLOAT_WINDOW");
            if (shownWindow == null) {
                return;
            }
            VideoView videoView = shownWindow.findViewById(R.id.videoView);
            Chronometer timerText = shownWindow.findViewById(R.id.tv_call_time);
            TextureView textureView = videoView.getTextureView();

            InCallModel call = CallManager.getInstance().getCallList().getFirst();

            call.setScaleXY(scale);
            VideoCallManager.getInstance().initScale(call, textureView);
            updateCallStatusText(timerText, call);
        } else {
            EasyFloat.dismiss("FLOAT_WINDOW");
        }
    }

    /**
     * With overlay permission, the flag is set and the call screen closes, which lets the overlay
     * show. Without permission, a dialog offers the system permission request, and its result
     * comes back through startFloatAfterPermission.
     */
    public void showFloatWindow(Activity activity) {
        if (canDrawOverlays()) {
            setFloatWindowShown(true);
            CallManager.getInstance().closeCallActivity();
        } else {
            String content = activity.getString(R.string.call_float_permission, activity.getString(R.string.app_name));
            DialogUtils.showDialog(activity, activity.getString(R.string.call_float_permission_title), content, R.string.cti_strategy_set, R.string.public_cancel, (dialog, which) -> openOverlaySettings(activity, dialog, which), (dialog, which) -> onPermissionDialogCancel(dialog, which), true);
        }
    }

    /**
     * Resets the Chronometer to a stopped label in normal colour, then picks the text by priority:
     * no network first, then call state 0, 1, 3 or 5. Any other state leaves whatever text was
     * there before, and only state 5 restarts the timer.
     */
    private void updateCallStatusText(Chronometer callTimeView, InCallModel call) {
        int callState = call.getCallState();
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext());

        callTimeView.stop();
        callTimeView.setTextColor(callTimeView.getResources().getColor(R.color.color_text_normal));

        if (!isNetworkAvailable) {
            // 网络不可用，显示网络异常
            callTimeView.setText(R.string.sip_nonetwork);
        } else if (callState == 0) {
            // 网络连接中
            callTimeView.setText(R.string.call_connect_server);
        } else if (callState == 1) {

            // An outgoing call made while registration is not valid reads as registering instead
            // of calling.
            if (call.isCallOut() && !LoginStateManager.isRegisterValid()) {
                callTimeView.setText(R.string.call_registering);
            } else {
                // 呼叫中...
                callTimeView.setText(R.string.call_calling);
            }

        } else if (callState == 3) {
            // 来电振铃中...
            if (call.isCallOut()) {
                // The same state reads as ringing for an outgoing call and as incoming for a
                // received one.
                callTimeView.setText(R.string.call_ringing);
            } else {
                callTimeView.setText(R.string.call_incoming);
            }
        } else if (callState == 5) {
            // 通话中...
            startCallTimer(callTimeView, call);
        }

    }

    /**
     * Video is drawn only once the TextureView reports its surface available. A status past
     * VideoRing hands the surface to showVideo, applies scale and transform, and stops the
     * preview; a lower status starts the video preview on the surface instead.
     */
    private void showVideoCall(VideoView video, AvatarImageView avatarImageView, InCallModel call) {
        avatarImageView.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
        video.setVisibility(View.VISIBLE);
        TextureView textureView = video.getTextureView();
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                if (call.getVideoStatus() > VideoStatus.VideoRing.ordinal()) {
                    VideoCallManager.getInstance().showVideo(new Surface(surface), call);
                    VideoCallManager.getInstance().initScale(call, textureView);
                    VideoCallManager.getInstance().updateTransform(textureView, true);
                    VideoCallManager.getInstance().stopVideoPreview();
                } else {
                    VideoCallManager.getInstance().startVideoPreview(surface);
                    VideoCallManager.getInstance().updateTransform(textureView, false);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself after
                // this callback.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

            }
        });
    }

    /**
     * Conference calls get a fixed group avatar; a single call loads the photo looked up for the
     * call's object.
     */
    private void showAvatarCall(VideoView video, AvatarImageView avatarImageView, InCallModel call) {
        avatarImageView.setVisibility(View.VISIBLE);
        video.setVisibility(View.GONE);
        if (CallManager.getInstance().isConferenceMode()) {
            avatarImageView.setImageResource(R.drawable.multi_party_call_avatar);
        } else {
            String photo = AppManager.getPhotoJsonFor(call.getObject());
            avatarImageView.loadAvatarFromContext(App.getInstance().getAppContext(), photo);
        }
    }

    /**
     * Tapping the overlay dismisses it and clears the flag before opening the call activity, so
     * the show callback cannot bring the overlay back.
     */
    private void bindFloatClick(Context context, View view) {
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                EasyFloat.dismiss("FLOAT_WINDOW");
                setFloatWindowShown(false);
                CallManager.getInstance().realJumpToCallActivity(context, null);
            }
        });
    }

    /**
     * Clearing the flag also turns off the small remote view on the first call, if there is one.
     */
    public void setFloatWindowShown(boolean show) {
        this.floatWindowShown = show;
        if (!show) {
            InCallModel call = CallManager.getInstance().getFirstCall();
            if (call != null) {
                call.setShowRemoteSmall(false);
            }
        }
    }

    public void setHasCallView(boolean hasCallView) {
        this.hasCallView = hasCallView;
    }

    private void openOverlaySettings(Activity activity, DialogInterface dialog, int which) {
        // The permission result is not used here, because startFloatAfterPermission checks
        // canDrawOverlays again itself.
        PermissionUtils.requestPermission(activity, isGrant -> startFloatAfterPermission(isGrant));
    }

    private static void onPermissionDialogCancel(DialogInterface dialog, int which) {
    }

    private void startFloatAfterPermission(boolean isGrant) {
        if (canDrawOverlays()) {
            setFloatWindowShown(true);
            CallManager.getInstance().closeCallActivity();
        }
    }

    private void startCallTimer(Chronometer tvTimer, InCallModel model) {
        // Chronometer bases use the elapsedRealtime clock while call times are wall-clock millis,
        // so the elapsed wall time is subtracted from elapsedRealtime. For a start 125000 ms ago,
        // the base is elapsedRealtime minus 125000 and the display opens at 02:05. On hold, the
        // timer counts from this call's hold start, or from CallManager's hold time when every
        // call is held.
        if (model.isHold()) {
            tvTimer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - model.getHoldStartTime()));
        } else if (CallManager.getInstance().isAllHeld()) {
            tvTimer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - CallManager.getInstance().getHoldTime()));
        } else {
            tvTimer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - model.getStartTime()));
        }

        styleCallTimer(tvTimer, model);
        tvTimer.start();

        // Each tick restyles the label, so a change in hold state updates the colour and prefix.
        // The base itself is not recomputed until startCallTimer runs again.
        tvTimer.setOnChronometerTickListener(chronometer -> {
            refreshCallTimer(tvTimer, model, chronometer);
        });
    }

    private static void refreshCallTimer(Chronometer tvTimer, InCallModel model, Chronometer chronometer) {
        styleCallTimer(tvTimer, model);
    }

    /**
     * Held calls show in red with the hold label before the time; otherwise the label uses the
     * normal colour and shows the bare time.
     */
    private static void styleCallTimer(Chronometer tvTimer, InCallModel model) {
        if (model.isHold() || CallManager.getInstance().isAllHeld()) {
            tvTimer.setTextColor(tvTimer.getResources().getColor(R.color.red_5));
            tvTimer.setFormat(tvTimer.getResources().getString(R.string.call_hold) + " %s");
        } else {
            tvTimer.setTextColor(tvTimer.getResources().getColor(R.color.color_text_normal));
            tvTimer.setFormat("%s");
        }
    }
}
