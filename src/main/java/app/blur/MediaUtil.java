/*
 * Keeps one process-wide instance that binds MusicService over AIDL to play call tones, and moves
 * call audio between Bluetooth SCO, speaker, wired or USB headset and earpiece. init stores the
 * context and starts the binding; until the connection arrives musicService stays null and
 * startPlay and stopPlay do nothing. A single ICallback is handed to the service, and its event,
 * like a lost connection, ends all calls when CallManager reports none left. The route methods
 * update RemoteControlHelper, switch SCO, and then on Android S and later select a communication
 * device, while older releases use startBluetoothSco and the speakerphone flag. scoState and
 * scoRetryCount carry SCO progress between openSco2, its receiver and closeSco2.
 */
package app.blur;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import aidl.ICallback;
import aidl.IMusic;
import app.login.CallManager;
import app.support.AppEnvironment;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.MediaButtonReceiver;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlHelper;
import com.jaltalin.linkus.utils.receiver.AudioChangeReceiver;
import com.jaltalin.linkus.utils.service.MusicService;

import java.util.List;

import log.Logger;

/**
 * Plays ringtones through MusicService and switches the call audio route.
 */
public class MediaUtil {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile MediaUtil instance;
    /**
     * Static and set only in onServiceConnected; null until the first binding completes.
     */
    private static IMusic musicService;
    private static ServiceConnection musicConnection;
    private static Context appContext;
    private AudioChangeReceiver audioChangeReceiver;
    /**
     * Created once by getCallback and reused, so the service is handed the same stub on every
     * registration.
     */
    private static ICallback callback;
    /**
     * Only stored here and passed to RemoteControlHelper.updateAudioRoute by the route methods;
     * setAudioRoute is its only writer.
     */
    private int audioRoute = 0;
    /*
     * Recording whether Bluetooth is connected
     * i.e. Whether the AudioManager#setBluetoothScoOn has been set successfully
     * -1 for null,0 for not connected,1 for connected,2 for connecting
     * */
    private int scoState = -1;

    /**
     * Counts failed SCO starts in the current openSco2 attempt; reset to zero both on success and
     * on giving up.
     */
    private int scoRetryCount=0;

    private void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Binds MusicService, which plays the ringtones.
     */
    private void bindMusicService() {
        Logger.info("MediaUtil 绑定铃声播放服务");
        // Nothing is bound while appContext is null; BIND_AUTO_CREATE starts the service if it is
        // not running.
        if (appContext != null) {
            Intent playIntent = new Intent(appContext, MusicService.class);
            musicConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    musicService = IMusic.Stub.asInterface(service);
                    // Registers with type 102, so if the remote call fails all calls are finished
                    // even while some remain.
                    registerCallback(102);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger.info("MediaUtil MusicService onServiceDisconnected");
                    // Calls are finished only when CallManager holds none, so a live call is not
                    // ended when the service drops.
                    if (!CallManager.getInstance().hasCalls()) {
                        CallManager.getInstance().finishAllCalls(appContext);
                    }
                }
            };
            appContext.bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private static ICallback getCallback() {
        if (callback == null) {
            callback = new ICallback.Stub() {
                @Override
                public void onEvent() {
                    Logger.info("MediaUtil ICallback finishCall");
                    if (!CallManager.getInstance().hasCalls()) {
                        Logger.info("嘟嘟声结束通话界面");
                        CallManager.getInstance().finishAllCalls(appContext);
                    }
                }
            };
        }
        return callback;
    }

    public static MediaUtil getInstance() {
        // Falls back to the application context, so appContext is filled even if init was never
        // called.
        if (appContext == null) {
            appContext = App.getInstance().getAppContext();
        }

        if (instance == null) {
            synchronized (MediaUtil.class) {
                if (instance == null) {
                    instance = new MediaUtil();
                }
            }
        }
        return instance;
    }

    /**
     * @return TYPE_WIRED_HEADSET for a wired headset, 4 for a USB headset, -1 otherwise
     */
    private int findHeadsetType(Context context) {
        // Scans devices in the order the system lists them and returns on the first wired or USB
        // headset, so when both are plugged in the earlier one wins.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);

        for (AudioDeviceInfo info : audioDeviceInfos) {
            if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return AudioDeviceInfo.TYPE_WIRED_HEADSET;
            } else if (info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return 4;
            }
        }
        return -1;
    }

    public static void init(Context context) {
        // Must run before startPlay can do anything, since playback needs the binding started
        // here.
        appContext = context;
        getInstance().bindMusicService();
    }


    /**
     * Hands the finish-call callback to MusicService.
     * If that fails, the calls are finished when none are left or when playType is 102.
     *
     * @param playType the type being played
     */
    private void registerCallback(int playType) {
        try {
            // Checks with the service first so repeated startPlay calls don't register the stub
            // again.
            if (!musicService.isRegisterCallback()) {
                musicService.registerCallback(getCallback());
            }
            Logger.info("MediaUtil registerICallback iCallback==" + callback);
        } catch (RemoteException e) {
            AppEnvironment.handleCrash(e, "registerICallback");
            Logger.info("registerICallback callList size:" + CallManager.getInstance().getCallList().size());
            // Reached on a RemoteException; with playType 102 all calls are finished however many
            // remain.
            if (!CallManager.getInstance().hasCalls() || playType == 102) {
                CallManager.getInstance().finishAllCalls(appContext);
            }
        }
    }

    /**
     * Sets the communication device to the available devices of the given type.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void setCommunicationDeviceType(AudioManager audioManager, Integer targetDeviceType) {
        // Unboxing throws if targetDeviceType is null.
        int target = targetDeviceType.intValue();
        AudioDeviceInfo curDevice = audioManager.getCommunicationDevice();
        // Returns early when the current device already has the target type, so repeated calls
        // don't clear and set it again.
        if (curDevice.getType() == target) {
            Logger.info("setCommunicationDevice already is targetDeviceType=%d, getType=%d", target, curDevice.getType());
            return;
        }

        List<AudioDeviceInfo> availableDevices = audioManager.getAvailableCommunicationDevices();
        // Cleared only when an available device has the target type, so a type that is absent
        // leaves the current device set. Every matching device is set in turn, so with several
        // of one type the last one set stays.
        for (AudioDeviceInfo info : availableDevices) {
            Logger.info("setCommunicationDevice getAvailableCommunicationDevices:" + info.getType());
            if (info.getType() == target) {
                audioManager.clearCommunicationDevice();
                boolean result = audioManager.setCommunicationDevice(info);
                AudioDeviceInfo newDevice = audioManager.getCommunicationDevice();
                Logger.info("setCommunicationDevice targetDeviceType=%d, getType=%d, result=%b", target, newDevice.getType(), result);
            }
        }
    }

    public void startPlay(int playType) {
        Logger.info("MediaUtil startPlay:playType=" + playType + "(101 响铃；102 嘟嘟声; 103 callwaiting; 104 当前网络不佳)");
        if (musicService != null) {
            try {
                // Registering before each play covers a service that lost its callback;
                // registerCallback handles its own RemoteException, so the catch below sees only
                // startPlay failures.
                registerCallback(playType);
                musicService.startPlay(playType);
            } catch (RemoteException e) {
                AppEnvironment.handleCrash(e, "startPlay");
            }
        }
    }

    public void stopPlay() {
        Logger.info("MediaUtil stopPlay");
        if (musicService != null) {
            try {
                musicService.stopPlay();
            } catch (RemoteException e) {
                AppEnvironment.handleCrash(e, "stopPlay");
            }
        }
    }

    public void unregisterAudioChangeReceiver() {
        // Nothing to do if it was never registered or is already unregistered.
        if (appContext == null || audioChangeReceiver == null) {
            return;
        }
        try {
            appContext.unregisterReceiver(audioChangeReceiver);
        } catch (Exception e) {
            Logger.error(e, "unRegisterAudioChangeReceiver");
        } finally {
            // Cleared even when unregistering throws, so registerAudioChangeReceiver can register
            // a fresh receiver.
            audioChangeReceiver = null;
        }
    }

    public void checkMicAvailable() {
        // Without RECORD_AUDIO the probe is skipped entirely.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Opens the microphone at 44100 Hz mono with a 44100-byte buffer; the outcome is only
        // logged.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_DEFAULT, 44100);
        try {
            // Available means stopped before the start and really recording after startRecording;
            // a failed start turns it false.
            boolean available = record.getRecordingState()
                    == AudioRecord.RECORDSTATE_STOPPED;
            record.startRecording();
            if (record.getRecordingState()
                    != AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
                available = false;
            }
            record.stop();
            Logger.info("麦克风空闲情况 available=%b(true:空闲状态 false:被占用)", available);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("麦克风空闲情况 没有麦克风权限");
        } finally {
            // Runs on every path so the microphone is freed after the probe.
            record.release();
        }
    }


    @Override
    protected void finalize() throws Throwable {
        Logger.info("MediaUtil finalize");
        instance = new MediaUtil();
        getInstance().setAppContext(appContext);
        super.finalize();
    }

    public boolean isScoClosed() {
        // Unknown (-1) and not connected (0) both count as closed; connecting (2) counts as open,
        // so openSco2 won't start a second attempt.
        return scoState == 0 || scoState == -1;
    }

    @SuppressLint("MissingPermission")
    public void closeSco2() {
        AudioManager mAudioMgr =
                (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        Logger.info("MediaUtil closeSco() start");
        if (mAudioMgr != null) {
            try {
                mAudioMgr.setBluetoothScoOn(false);
                // Set to 0 before the version check, so the state reads closed on every release.
                setScoState(0);
                // On S and later only the SCO flag is cleared here; the device choice is left to
                // setCommunicationDeviceType in the route methods.
                if (android.os.Build.VERSION.SDK_INT
                        < android.os.Build.VERSION_CODES.S) {
                    mAudioMgr.stopBluetoothSco();
                }
                Logger.info("MediaUtil closeSco() finish");
            } catch (NullPointerException e) {
                Logger.info("MediaUtil closeSco() failed. no bluetooth device connected.");
            }
        }
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) return false;
        // From API 31 the BLUETOOTH_CONNECT permission is needed to read the profile state;
        // without it the headset is reported as not connected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        int headset =
                mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        Logger.info("isBTConnected() headset state=%d",headset);
        return headset == BluetoothProfile.STATE_CONNECTED;
    }


    public boolean hasWiredOrUsbHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);

        for (AudioDeviceInfo info : audioDeviceInfos) {
            // Same scan as findHeadsetType, but answers only whether either headset type is
            // present.
            if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }

        return false;
    }


    @SuppressLint("MissingPermission")
    public void openSco2() {
        // Proceeds only when CallManager reports the handset route and SCO is closed or unknown.
        if (!CallManager.getInstance().isHandsetRoute()){
            Logger.info("MediaUtil not bluetooth AudioRoute");
            return;
        }
        if (!getInstance().isScoClosed()){
            Logger.info("MediaUtil sco_bluetooth already Connected");
            return;
        }
        // Marked connecting before the headset check, so a second call in the meantime sees SCO as
        // open and returns.
        setScoState(2);

        AudioManager mAudioMgr =
                (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (isBluetoothHeadsetConnected()) {
            Logger.info("MediaUtil openSco()");
            try {

                AppSdk.sndSetAudioDevBlock();

                if (mAudioMgr != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        if (mAudioMgr.isBluetoothScoOn()) {
                            mAudioMgr.stopBluetoothSco();
                        }

                        mAudioMgr.startBluetoothSco();
                        BroadcastReceiver bluetoothStateReceiver =
                                new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // A missing extra reads as -100 and takes the retry branch
                                        // like any state other than connected. The sticky state
                                        // handed over at registration and connecting (2) are waited
                                        // through, not counted as failures.
                                        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE
                                                , -100);
                                        Logger.info("AudioChangeReceiver self state=%d(0 disconnected,1 connected,2 connecting)",state);
                                        if (isInitialStickyBroadcast() || state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                                            return;
                                        }
                                        // With scoRetryCount starting at 0, the first and second
                                        // failures each wait a second and restart SCO (count 0 to
                                        // 1 to 2); the third sees 2 > 1 and gives up, so one open
                                        // makes at most three SCO starts.
                                        if (state == 1) {//已连接
                                            mAudioMgr.setBluetoothScoOn(true);
                                            appContext.unregisterReceiver(this);
                                            setScoState(1);
                                            scoRetryCount = 0;
                                        } else if (scoRetryCount > 1) {
                                            /*
                                             * When the bluetooth connection fails for more than
                                             * two times, give up retry
                                             * */
                                            appContext.unregisterReceiver(this);
                                            scoRetryCount = 0;
                                            Logger.info("MediaUtil re-openSco() failed.");
                                            return;
                                        }else {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            mAudioMgr.startBluetoothSco();
                                            scoRetryCount++;
                                        }
                                    }
                                };
                        // Registered after startBluetoothSco; the sticky state delivered on
                        // registration is skipped by the receiver.
                        CompatUtils.registerReceiverCompat(
                                appContext,
                                bluetoothStateReceiver,
                                new IntentFilter(
                                        AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
                    } else {
                        // On S and later only the SCO flag is set here; routeToBluetooth then
                        // selects the SCO device.
                        mAudioMgr.setBluetoothScoOn(true);
                    }
                }
            } catch (NullPointerException e) {
                Logger.info("MediaUtil openSco() failed. no bluetooth device connected.");
            }
        }
    }


    public void registerAudioChangeReceiver() {
        // Registers at most once; a failed registration resets the field so a later call tries
        // again.
        if (appContext == null || audioChangeReceiver != null) {
            return;
        }

        IntentFilter mediaButtonFilter = new IntentFilter();
        mediaButtonFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mediaButtonFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mediaButtonFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mediaButtonFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);

        audioChangeReceiver = new AudioChangeReceiver();
        try {
            CompatUtils.registerReceiverCompat(appContext, audioChangeReceiver, mediaButtonFilter);
        } catch (Exception e) {
            audioChangeReceiver = null;
            Logger.error(e, "registerAudioChangeReceiver");
        }
    }

    public void routeToBluetooth(Context context) {
        Logger.info("MediaUtil routeToBluetooth");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RemoteControlHelper.getInstance().updateAudioRoute(audioManager, getAudioRoute());
        getInstance().openSco2();
        // On S and later the SCO device is selected after openSco2 has set the SCO flag; older
        // releases rely on startBluetoothSco and only turn the speaker off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        } else {
            RemoteControlHelper.getInstance().setSpeakerOn(audioManager, false);
        }
    }

    public void routeToSpeaker(Context context) {
        Logger.info("MediaUtil routeToSpeaker");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RemoteControlHelper.getInstance().updateAudioRoute(audioManager, getAudioRoute());
        AppSdk.sndSetAudioDevBlock();
        // closeSco2 sets scoState to 0, so a later routeToBluetooth can open SCO again.
        getInstance().closeSco2();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        } else {
            RemoteControlHelper.getInstance().setSpeakerOn(audioManager, true);
        }
    }

    public void routeToWiredOrEarpiece(Context context) {
        Logger.info("MediaUtil routeToWiredOrEarpiece");

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AppSdk.sndSetAudioDevBlock();
        getInstance().closeSco2();
        RemoteControlHelper.getInstance().updateAudioRoute(audioManager, getAudioRoute());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // CallManager route 0 picks the earpiece; any other route looks for a plugged headset,
            // and when findHeadsetType returns -1 the communication device is left as it was on S
            // and later.
            if (CallManager.getInstance().getAudioRoute() == 0) {
                setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE);
            } else {
                int headsetType = findHeadsetType(context);
                if (headsetType == AudioDeviceInfo.TYPE_WIRED_HEADSET){
                    // Each call sets its type only if it is available and not already current, so
                    // when both wired types are offered the headphones type set second stays.
                    setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_WIRED_HEADSET);
                    setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
                }else if (headsetType == 4){
                    setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_USB_HEADSET);
                    setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_USB_DEVICE);
                    setCommunicationDeviceType(audioManager, AudioDeviceInfo.TYPE_USB_ACCESSORY);
                }
            }
        } else {
            RemoteControlHelper.getInstance().setSpeakerOn(audioManager, false);
        }
    }

    /**
     * @param route   requested route; 2 is used only when a bluetooth headset is connected
     * @param callkit number of the call
     */
    public void setRoute(int route, String callkit) {
        // Nothing is sent unless CallKit is active and a call number is given.
        if (!CallManager.getInstance().isCallKitActive() || TextUtils.isEmpty(callkit)) {
            Logger.info("unSupport CallKit");
        } else {
            // Maps the request: 1 stays 1, 2 stays 2 only with a connected Bluetooth headset,
            // anything else becomes 0; for example route 2 with no headset sends 0.
            int outRoute = 0;
            if (route == 1) {
                outRoute = 1;
            } else if (route == 2 && isBluetoothHeadsetConnected()) {
                outRoute = 2;
            }
            Logger.info("setRoute index = %d, number = %s", outRoute, callkit);
            CallKitManager.instance.setCallRoute(callkit, outRoute);
        }
    }


    public void setScoState(int scoState) {
        this.scoState=scoState;
    }

    public void setAudioRoute(int route) {
        this.audioRoute=route;
    }

    /**
     * The receiver that gets the headset / media button while a call runs.
     */
    public ComponentName getRemoteControlComponent() {
        // Built anew on each call from the stored application context.
        return new ComponentName(appContext, MediaButtonReceiver.class);
    }

}
