/*
 * Drives the ringing screen for an incoming call, always working on the first call held by
 * CallManager. findView registers the remote-control listener, captures the conference id, binds
 * views and then calls refreshCallUi, which picks a layout from the video UI type (voice, video
 * ring, door preview and so on). Answer and reject requests come from buttons, remote controls and
 * sticky EventBus actions, and all of them go through the shared callController. Call-state events
 * either refresh this screen, finish the activity or hand off to an in-call or conference fragment
 * through the debounced switchCallFragment. Once the texture view's surface is available, it shows
 * either the local camera preview or the call's video.
 */
package com.jaltalin.linkus.business.call.ring;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.business.call.InCallContractItem;
import com.jaltalin.linkus.business.call.InCallFragment;
import com.jaltalin.linkus.business.call.InCallRelatedFragment;
import com.jaltalin.linkus.business.conference.ConferenceInCallFragment;
import com.jaltalin.linkus.business.conference.ConferenceLoadingFragment;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.model.InCallModel;

import app.call.VideoStatus;
import app.call.VideoUiType;

import permission.PermissionRequester;

import log.Logger;

import activityresult.ActivityResultEvent;
import activityresult.ActivityResultEventImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bugreport.BugReportPresenter;
import bugreport.BugReportView;

import app.login.CallManager;
import app.login.FloatWindowManager;
import app.login.PermissionManager;
import app.login.VideoCallManager;

import app.blur.BlurUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.support.AppManager;

import event.CallStateChangedEvent;
import event.ScaleChangedEvent;
import event.SwitchVideoEvent;

public class RingFragment extends InCallRelatedFragment implements BugReportView, TextureView.SurfaceTextureListener {
    private BugReportPresenter ringPresenter;
    private ConstraintLayout ringBackground;
    private VideoView videoView;
    private ClickImageView zoomOutButton;
    private ClickImageView overturnButton;
    private InCallContractItem contactView;
    private ClickImageView declineButton;
    private ClickImageView switchButton;
    private TextView switchVoiceText;
    private ClickImageView acceptButton;
    private ClickImageView previewButton;
    private TextView previewText;
    private String confId;
    private TextureView textureView;
    /**
     * Every answer and reject request from this screen goes through this one object, so button,
     * remote-control and EventBus paths all behave the same.
     */
    private final ActivityResultEvent callController = new ActivityResultEventImpl();
    /**
     * Kept in a field so that onDestroy can remove the same listener instance that
     * registerRemoteControl added.
     */
    private RemoteControlHelper.RemoteControlListener remoteControlListener;

    public RingFragment() {
        super(R.layout.fragment_ring);
    }

    /**
     * refreshCallUi can run many times while the phone rings. The texture view is looked up only
     * once, and the listener is attached only when none is set, so an existing listener is never
     * replaced.
     */
    private void showVideoView() {
        videoView.setVisibility(View.VISIBLE);
        if (textureView == null) {
            textureView = videoView.getTextureView();
        }
        if (textureView.getSurfaceTextureListener() == null) {
            textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Time of the last fragment switch, in milliseconds. It starts at 0, so the first switch
     * always passes the 500 ms check.
     */
    private long lastSwitchTime;

    /**
     * Debounced hand-off to the in-call UI. If a switch happened at t=1000 ms, another request at
     * t=1300 ms is ignored and one at t=1500 ms goes through, so findView and a call-state event
     * arriving close together cannot push the fragment twice. Nothing happens when there is no
     * call.
     */
    private void switchCallFragment() {
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        if (inCallModel != null && (System.currentTimeMillis() - lastSwitchTime) >= 500) {
            Logger.info("switchInCallFragment");
            // An empty conference id means an ordinary call. Any video status above Voice stops
            // the camera preview and hides the video view before the in-call fragment takes over.
            if (TextUtils.isEmpty(inCallModel.getConfId())) {
                if (inCallModel.getVideoStatus() > VideoStatus.Voice.ordinal()) {
                    VideoCallManager.getInstance().stopVideoPreview();
                    if (videoView != null) {
                        videoView.setVisibility(View.GONE);
                    }
                }
                BaseFragment fragment = new InCallFragment();
                fragment.setContainerId(R.id.call_container);
                ((BaseActivity)activity).switchContent(fragment, "tag_fragment_call");
            } else {
                // The literal id "PushConference" routes to the loading fragment, which is
                // switched in without a tag. Any other conference id goes to the tagged conference
                // in-call fragment.
                if ("PushConference".equals(inCallModel.getConfId())) {
                    BaseFragment conferenceCallFragment = new ConferenceLoadingFragment();
                    conferenceCallFragment.setContainerId(R.id.call_container);
                    ((BaseActivity)activity).switchContent(conferenceCallFragment);
                } else {
                    BaseFragment callFragment = new ConferenceInCallFragment();
                    callFragment.setContainerId(R.id.call_container);
                    ((BaseActivity)activity).switchContent(callFragment, "tag_fragment_conference");
                }
            }
            lastSwitchTime = System.currentTimeMillis();
        }
    }

    /**
     * Re-reads the first call and sets the button set, video view and background to match its
     * video UI type. Every case except Null then refreshes the contact header with the call's info
     * and timer.
     */
    private void refreshCallUi() {
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        VideoUiType videoUiType = VideoCallManager.getInstance().getVideoUiType(inCallModel);
        switch (videoUiType) {
            case Video:
                switchCallFragment();
                break;
            // For a video ring the camera is used only when permission is already held. Otherwise
            // the screen falls back to a voice layout with a blurred contact photo and asks for
            // CAMERA.
            case VideoRing:
                if (VideoCallManager.getInstance().hasCameraPermission()) {
                    VideoCallManager.getInstance().refreshCaptureDevices();
                    acceptButton.setImageResource(R.mipmap.icon_camera_accept);
                    showVideoView();
                    previewButton.setVisibility(View.GONE);
                    previewText.setVisibility(View.GONE);
                    switchButton.setVisibility(View.VISIBLE);
                    switchVoiceText.setVisibility(View.VISIBLE);
                    overturnButton.setVisibility(View.VISIBLE);
                } else {
                    acceptButton.setImageResource(R.mipmap.icon_call);
                    videoView.setVisibility(View.GONE);
                    previewButton.setVisibility(View.GONE);
                    previewText.setVisibility(View.GONE);
                    overturnButton.setVisibility(View.GONE);
                    switchButton.setVisibility(View.GONE);
                    switchVoiceText.setVisibility(View.GONE);
                    BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getPhotoJsonByNumber(inCallModel.getCallNumber()));
                    // When permission is granted, the whole UI is rebuilt through refreshCallUi.
                    // When it is denied, the call is downgraded to voice under a lock on the
                    // InCallModel class, and no refresh follows here.
                    PermissionRequester.PermissionListener permissionListener = new PermissionRequester.PermissionListener() {
                        @Override
                        public void onSuccessful(List<String> permissionSucceed) {
                            refreshCallUi();
                        }

                        @Override
                        public void onFailure(List<String> permissionSucceed) {
                            synchronized (InCallModel.class) {
                                inCallModel.setVideoStatus(VideoStatus.Voice.ordinal());
                            }
                        }
                    };
                    PermissionManager.getInstance().requestFragmentPermissionsWithDialog(this, permissionListener, Manifest.permission.CAMERA);
                }
                break;
            // Door preview shows live video with the switch control, but no camera-flip button.
            case DoorPreview:
                acceptButton.setImageResource(R.mipmap.icon_camera_accept);
                showVideoView();
                previewButton.setVisibility(View.GONE);
                previewText.setVisibility(View.GONE);
                switchButton.setVisibility(View.VISIBLE);
                switchVoiceText.setVisibility(View.VISIBLE);
                overturnButton.setVisibility(View.GONE);
                break;
            // Preview is offered but not yet open: the video view stays hidden behind a blurred
            // photo until the user taps the preview button.
            case DoorPreviewRing:
                acceptButton.setImageResource(R.mipmap.icon_camera_accept);
                videoView.setVisibility(View.GONE);
                previewButton.setVisibility(View.VISIBLE);
                previewText.setVisibility(View.VISIBLE);
                overturnButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.VISIBLE);
                switchVoiceText.setVisibility(View.VISIBLE);
                BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getPhotoJsonByNumber(inCallModel.getCallNumber()));
                break;
            case Voice:
                acceptButton.setImageResource(R.mipmap.icon_call);
                videoView.setVisibility(View.GONE);
                previewButton.setVisibility(View.GONE);
                previewText.setVisibility(View.GONE);
                overturnButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
                switchVoiceText.setVisibility(View.GONE);
                BlurUtil.loadBlurredBackground(ringBackground, getContext(), AppManager.getPhotoJsonByNumber(inCallModel.getCallNumber()));
                break;
            // With no call left, every call is finished and the method returns before touching
            // contactView, which would otherwise get a null model.
            case Null:
                CallManager.getInstance().finishAllCalls(getContext());
                return;
            default:
                break;
        }
        contactView.setCallInfo(inCallModel, true);
        contactView.setTimerText(inCallModel);
        contactView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * From Android 12 (API S) onward, BLUETOOTH_CONNECT is a runtime permission, so it is
     * requested together with phone state and audio. The listener reads the first call again after
     * the grant, because the call may have ended while the dialog was open.
     */
    private void answerCall() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT));
        } else {
            permissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO));
        }
        PermissionRequester.PermissionListener permissionListener = new PermissionRequester.PermissionListener() {
            @Override
            public void onSuccessful(List<String> list) {
                InCallModel inCallModel = CallManager.getInstance().getFirstCall();
                if (inCallModel != null) {
                    // The choice between conference and normal uses the confId captured in
                    // findView, not the current call's id.
                    if (isConferenceCall()) {
                        answerConferenceCall(inCallModel);
                    } else {
                        answerNormalCall(inCallModel);
                    }
                } else {
                    CallManager.getInstance().finishAllCalls(getContext());
                }
            }

            @Override
            public void onFailure(List<String> list) {

            }
        };
        PermissionManager.getInstance().requestFragmentPermissions(this, permissionListener, permissions);
    }

    /**
     * A normal call is answered with an empty conference id and the caller's number.
     */
    private void answerNormalCall(InCallModel inCallModel) {
        Logger.info("响铃界面 接听普通来电");
        callController.answer(inCallModel.getCallId(), "", inCallModel.getCallNumber());
    }

    /**
     * A conference call passes the captured confId and the conference admin instead of the caller
     * number. The answer is sent only when the host activity is a BaseActivity.
     */
    private void answerConferenceCall(InCallModel inCallModel) {
        Logger.info("响铃界面 接听会议室来电");
        if (activity instanceof BaseActivity) {
            callController.answer(inCallModel.getCallId(), confId, inCallModel.getConfAdmin());
        }
    }

    /**
     * Remote answer and pause controls map to answering and rejecting the ringing call, until
     * this fragment is destroyed.
     */
    private void registerRemoteControl() {
        remoteControlListener = new RemoteControlHelper.RemoteControlListener() {
            @Override
            public void onAnswer() {
                answerCall();
            }

            @Override
            public void onPause() {
                rejectCall();
            }
        };
        RemoteControlHelper.getInstance().addListener(remoteControlListener);
    }

    /**
     * If no call exists, the activity is finished and the call activity is closed. refreshCallUi,
     * which needs a non-null call, runs only after every view field has been bound.
     */
    private void initViews(View view) {
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        ringBackground = view.findViewById(R.id.fl_ring_bg);
        videoView = view.findViewById(R.id.videoView);
        zoomOutButton = view.findViewById(R.id.iv_zoom_out);
        overturnButton = view.findViewById(R.id.iv_overturn);
        contactView = view.findViewById(R.id.incall_center_contact);
        declineButton = view.findViewById(R.id.iv_ring_decline);
        switchButton = view.findViewById(R.id.iv_ring_switch);
        switchVoiceText = view.findViewById(R.id.tv_switch_voice);
        acceptButton = view.findViewById(R.id.iv_ring_accept);
        previewButton = view.findViewById(R.id.iv_ring_preview);
        previewText = view.findViewById(R.id.tv_preview);
        if (inCallModel != null) {
            Logger.info("响铃页面 inCallModel = %s", JSON.toJSONString(inCallModel));
            refreshCallUi();
        } else {
            this.activity.finish();
            CallManager.getInstance().closeCallActivity();
        }
    }

    private void onDeclineClick(View view) {
        rejectCall();
    }

    private void onAcceptClick(View view) {
        answerCall();
    }

    /**
     * Marks the first call as voice before answering, so anything that reads its video status
     * during and after the answer sees voice.
     */
    private void onSwitchClick(View view) {
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        if (inCallModel != null) {
            inCallModel.setVideoStatus(VideoStatus.Voice.ordinal());
        }
        answerCall();
    }

    /**
     * Static because it only toggles the capture device, which is shared state in
     * VideoCallManager.
     */
    private static void onOverturnClick(View view) {
        VideoCallManager.getInstance().toggleCaptureDevice();
    }

    private void onZoomOutClick(View view) {
        FloatWindowManager.getInstance().showFloatWindow(activity);
    }

    /**
     * Opens the door preview for the current call. When the call is already gone, it closes the
     * call activity instead.
     */
    private static void onPreviewClick(View view) {
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        if (inCallModel != null) {
            VideoCallManager.getInstance().openDoorPreview(inCallModel.getCallId());
        } else {
            CallManager.getInstance().closeCallActivity();
        }
    }

    /**
     * Like answerCall, this picks the conference or normal path, and finishes all calls when none
     * is left.
     */
    private void rejectCall() {
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        if (inCallModel != null) {
            if (isConferenceCall()) {
                rejectConferenceCall(inCallModel);
            } else {
                rejectNormalCall(inCallModel);
            }
        } else {
            CallManager.getInstance().finishAllCalls(getContext());
        }
    }

    /**
     * After the reject request, the host activity is finished right away, without waiting for a
     * state event.
     */
    private void rejectNormalCall(InCallModel inCallModel) {
        Logger.info("响铃界面 拒接普通来电");
        callController.reject(activity, inCallModel.getCallId(), inCallModel.getCallNumber());
        activity.finish();
    }

    private void rejectConferenceCall(InCallModel inCallModel) {
        Logger.info("响铃界面 拒接会议室来电");
        callController.reject(activity, inCallModel.getCallId(), inCallModel.getConfAdmin());
        activity.finish();
    }

    /**
     * Must run after initViews, because every button field used here is assigned there.
     */
    public void bindClickListeners() {
        declineButton.setOnClickListener(this::onDeclineClick);
        acceptButton.setOnClickListener(this::onAcceptClick);
        switchButton.setOnClickListener(this::onSwitchClick);
        overturnButton.setOnClickListener(RingFragment::onOverturnClick);
        zoomOutButton.setOnClickListener(this::onZoomOutClick);
        previewButton.setOnClickListener(RingFragment::onPreviewClick);
    }

    @Override
    public void findView(View view) {
        // When the first listed call is already in state 5 (connected, per the legend in
        // handlerCallStatus), the switch is done at once. Setup still continues afterwards.
        StatusBarUtils.applyStatusBar(activity);
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        if (CallManager.getInstance().hasCalls()) {
            inCallModel = CallManager.getInstance().getCallList().getFirst();
            if (5 == inCallModel.getCallState()) {
                switchCallFragment();
            }
        } else {
            CallManager.getInstance().closeCallActivity();
        }
        // The conference id is captured once, before initViews. isConferenceCall and the answer
        // and reject paths rely on it from then on.
        super.findView(view);
        registerRemoteControl();
        if (inCallModel != null) {
            confId = inCallModel.getConfId();
        }
        initViews(view);
        bindClickListeners();
    }

    /**
     * As a sticky subscriber, this handler still gets an action posted before the fragment
     * subscribed. Removing the event after every branch, unknown strings included, stops a later
     * subscriber from acting on the same action again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleCallKitAction(String action) {
        Logger.info("RingFragment callKit Action = %s", action);
        if ("ANSWER_CALL".equals(action)) {
            answerCall();
            EventBus.getDefault().removeStickyEvent(action);
        } else if ("REJECT_CALL".equals(action)) {
            rejectCall();
            EventBus.getDefault().removeStickyEvent(action);
        } else if ("INCOMING_FAILED".equals(action)) {
            rejectCall();
            EventBus.getDefault().removeStickyEvent(action);
        } else if ("ON_DISCONNECT_OR_ON_ABORT".equals(action)) {
            rejectCall();
            EventBus.getDefault().removeStickyEvent(action);
        } else {
            EventBus.getDefault().removeStickyEvent(action);
        }
    }

    /**
     * The sticky event is removed before any checks, so it is consumed even when the screen
     * finishes. A hung-up or missing call (state 6) finishes the activity. A connected call (state
     * 5) is left alone here. Any other state refreshes the UI only when a preview status is set.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVideoEvent(SwitchVideoEvent videoEvent) {
        Logger.info("响铃界面 收到VideoEvent事件通知:%d", videoEvent.getCode());
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        EventBus.getDefault().removeStickyEvent(videoEvent);
        if (inCallModel == null || 6 == inCallModel.getCallState()) {
            this.activity.finish();
        } else if (5 != inCallModel.getCallState()) {
            if (!TextUtils.isEmpty(inCallModel.getPreviewStatus())) {
                refreshCallUi();
            }
        }
    }

    /**
     * Scaling applies only in DoorPreview, and only when the texture view already has a surface.
     * Otherwise the event is dropped without effect, since it has already been removed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVideoSizeEvent(ScaleChangedEvent videoSizeEvent) {
        Logger.info("响铃界面 收到VideoSizeEvent事件通知");
        EventBus.getDefault().removeStickyEvent(videoSizeEvent);
        if (!CallManager.getInstance().hasCalls() || textureView == null) {
            return;
        }
        InCallModel inCallModel = CallManager.getInstance().getCallList().getFirst();
        if (VideoCallManager.getInstance().getVideoUiType(inCallModel) == VideoUiType.DoorPreview && textureView.isAvailable()) {
            inCallModel.setScaleXY(videoSizeEvent.getScaleXY());
            VideoCallManager.getInstance().initScale(inCallModel, textureView);
        }
    }

    /**
     * Acts on the state of the first call, not on the call named in the event. The legend built
     * into the log line maps 5 to connected and 6 to hung up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStateChangedEvent callStateEvent) {
        if (CallManager.getInstance().hasCalls()) {
            InCallModel inCallModel = CallManager.getInstance().getFirstCall();
            String state = "响铃界面 来电状态通知 " +
                    "总的通话数=" + CallManager.getInstance().getCallList().size() +
                    " 当前通话callId==" + inCallModel.getCallId() +
                    "  当前通话状态=" + inCallModel.getCallState() +
                    "  通知的通话的callId=" + callStateEvent.getCallId() +
                    "  通知通话的状态=" + callStateEvent.getCallState() +
                    " 0 null,1 calling,2 incoming,3 响铃,4 连接中,5 接通,6 挂断";
            Logger.info(state);
            if (6 == inCallModel.getCallState()) {
                this.activity.finish();
            } else if (5 == inCallModel.getCallState()) {
                switchCallFragment();
            } else {
                refreshCallUi();
            }
        } else {
            Logger.info("callId is null");
            this.activity.finish();
        }
    }

    @Override
    public void onUploadSuccess(String result) {

    }

    @Override
    public void onUploadError(String msg, int code) {
        Logger.info(msg);
    }

    @Override
    public void onUploadComplete() {

    }

    /**
     * Removing the remote-control listener here ends the answer and reject mapping that
     * registerRemoteControl set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RemoteControlHelper.getInstance().removeListener(remoteControlListener);
        if (ringPresenter != null) {
            ringPresenter.clear();
        }
    }

    /**
     * An empty preview status means local camera preview: the raw SurfaceTexture starts it, and
     * the transform is applied without mirroring flag true. A non-empty status wraps the texture
     * in a Surface, renders the call's video into it, and applies the call's scale before the
     * transform.
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        Logger.debug("onSurfaceTextureAvailable ring");
        InCallModel inCallModel = CallManager.getInstance().getFirstCall();
        if (inCallModel == null) {
            CallManager.getInstance().finishAllCalls(getContext());
        } else {
            if (TextUtils.isEmpty(inCallModel.getPreviewStatus())) {
                int winId = VideoCallManager.getInstance().startVideoPreview(surface);
                VideoCallManager.getInstance().updateTransform(textureView, false);
                Logger.debug("startVideoPreview winId=%d", winId);
            } else {
                Surface sf = new Surface(surface);
                VideoCallManager.getInstance().showVideo(sf, inCallModel);
                VideoCallManager.getInstance().initScale(inCallModel, textureView);
                VideoCallManager.getInstance().updateTransform(textureView, true);
            }
        }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself, so releasing it
     * is left to whoever holds it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Logger.debug("onSurfaceTextureDestroyed ring");
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }

    /**
     * Based on the confId captured in findView: a null or empty id means a normal call.
     */
    public boolean isConferenceCall() {
        return !TextUtils.isEmpty(confId);
    }
}
