/*
 * Reacts to system audio-route broadcasts: wired headset plug and unplug, Bluetooth headset
 * connection changes, audio-becoming-noisy, and Bluetooth SCO audio state changes. Most branches
 * call CallManager.onCallFinished and AppSdk.sndSetAudioDevBlock so the native layer picks up the
 * new device. MediaUtil opens or closes the SCO link when a Bluetooth headset connects during a
 * call or goes away.
 */
package com.jaltalin.linkus.utils.receiver;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import log.Logger;

import app.login.CallManager;

import app.blur.MediaUtil;

public class AudioChangeReceiver  extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("AudioChangeReceiver " + action);

        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)){
            // A missing "state" extra defaults to 0 and is treated as an unplug. Plugging (1) and
            // unplugging (0) run the same two calls, and any other value is ignored.
            int state = intent.getIntExtra("state",0);
            if (state == 0 ){
                Logger.debug("AudioChangeReceiver 耳机拔出");
                CallManager.getInstance().onCallFinished();
                AppSdk.sndSetAudioDevBlock();
            }else if (state == 1 ){
                Logger.debug("AudioChangeReceiver 耳机插入");
                CallManager.getInstance().onCallFinished();
                AppSdk.sndSetAudioDevBlock();
            }
        }else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,0);
            Logger.debug("AudioChangeReceiver state=%d (DISCONNECTED=0 CONNECTING=1 CONNECTED=2 DISCONNECTING=3)",state);
            if( state == BluetoothHeadset.STATE_CONNECTED ) { // connect established
                Logger.debug("AudioChangeReceiver 蓝牙连接");

                // Waits 500 ms on the receiving thread before acting. An interrupt only prints the
                // stack trace, and the code still goes on to the call check.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // SCO is opened only when at least one call exists, so a headset that connects
                // while idle changes nothing here.
                if (CallManager.getInstance().hasCalls()) {
                    CallManager.getInstance().onCallFinished();
                    MediaUtil.getInstance().openSco2();
                }
            } else if( state == BluetoothHeadset.STATE_CONNECTING ) {
                Logger.debug("AudioChangeReceiver 正在连接蓝牙");
            } else { //DISCONNECTED = 0;
                Logger.debug("AudioChangeReceiver 蓝牙断开");
                CallManager.getInstance().onCallFinished();
                AppSdk.sndSetAudioDevBlock();
                MediaUtil.getInstance().closeSco2();
            }
        }else if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)){
            Logger.debug("AudioChangeReceiver 音频通道切换");
            AppSdk.sndSetAudioDevBlock();
        }else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {

            //接收到AUDIO_STATE_CHANGED后，如果通话正在进行，则启动蓝牙通话
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);

            boolean isCallKit = PreferenceUtils.getBoolean(App.getInstance().getAppContext(), "Call_kit",false);

            Logger.info("AudioChangeReceiver isCallKit=%b sco audio state=%d (10:disconnected, 11:connecting, 12:connected)",
                    isCallKit, state);

            // All four conditions must hold: CallKit mode stored under "Call_kit" (default false),
            // SCO audio now disconnected (10), a call in progress, and CallManager reporting the
            // handset route. The default state of 0 never matches 10.
            if( isCallKit && state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED  //10
                    && CallManager.getInstance().hasCalls() && CallManager.getInstance().isHandsetRoute()) {
                MediaUtil.getInstance().openSco2();
            }
        }
    }
}
