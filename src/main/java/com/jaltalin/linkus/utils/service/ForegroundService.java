/*
 * Keeps the app alive for SIP. The static startKeepAlive and stopKeepAlive methods flip the
 * DaemonEnv stop flag, enable or disable WakeUpReceiver, and start or stop the service through
 * DaemonEnv. The service itself runs a 90-second RxJava timer that checks SIP registration when
 * logged in. startWork sets keepAliveDisposable, isWorkRunning reads it, and stopKeepAlive
 * disposes it, which drops foreground state and shuts down the timer thread. When the service is
 * killed, it resets app state and ends or alters active calls.
 */
package com.jaltalin.linkus.utils.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import com.obtevel.hellodaemon.AbsWorkService;
import com.obtevel.hellodaemon.WakeUpReceiver;
import com.obtevel.hellodaemon.DaemonEnv;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.InCallModel;

import log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.LoginManager;

import app.blur.MediaUtil;

import org.greenrobot.eventbus.EventBus;

import event.ConferenceExceptionEvent;

/**
 * 保活服务：每90秒进行一次sip注册判断
 *
 */
public class ForegroundService  extends AbsWorkService {

    /**
     * Shared by the start, stop and periodic check code. It is null until work starts; a non-null
     * value whose isDisposed() is false counts as running.
     */
    public static Disposable keepAliveDisposable;

    public static void startKeepAlive() {
        Logger.info("开启保活服务");
        // The stop flag is cleared first so shouldStopService reports false once the daemon
        // framework starts the service.
        DaemonEnv.setShouldStopService(false);
        App.getInstance().getAppContext().getPackageManager().setComponentEnabledSetting(
                new ComponentName(App.getInstance().getAppContext(), WakeUpReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        DaemonEnv.startServiceMayBind(ForegroundService.class);
    }

    public static void stopKeepAlive() {
        Logger.info("停止保活服务");
        DaemonEnv.setShouldStopService(true);
        App.getInstance().getAppContext().getPackageManager().setComponentEnabledSetting(
                new ComponentName(App.getInstance().getAppContext(), WakeUpReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // Disposing fires both doOnDispose actions set in startWork, which remove the foreground
        // state and shut down the timer's executor.
        if (keepAliveDisposable != null && !keepAliveDisposable.isDisposed()) {
            keepAliveDisposable.dispose();
        }
        // Stops whatever class is stored in DaemonEnv.sServiceClass rather than naming
        // ForegroundService directly.
        DaemonEnv.stopServiceMayBind(DaemonEnv.sServiceClass);
    }

    /**
     * 确认该Service是否还在工作
     * 返回true表示定时任务仍在运行
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return keepAliveDisposable != null && !keepAliveDisposable.isDisposed();
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        Logger.info("startWork");
        // Each start builds its own single-thread executor named keepAliveTask, and the disposal
        // chain shuts it down.
        ExecutorService keepAliveExecutor = Executors.newSingleThreadExecutor(new CollectionUtils.NamedThreadFactory("keepAliveTask"));
        // interval emits 0, 1, 2, and so on, with the first tick after 90 seconds rather than
        // immediately. The first check therefore runs 90 s after startWork, the next at 180 s.
        keepAliveDisposable = io.reactivex.Observable.interval(90, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.from(keepAliveExecutor))
                .doOnDispose(this::onKeepAliveDispose)
                .doOnDispose(keepAliveExecutor::shutdown)
                .subscribe(ForegroundService::checkSipRegistration);
    }

    private void onKeepAliveDispose() throws Exception {
        Logger.info( "doOnDispose 取消任务");
        stopForeground(true);
    }

    private static void checkSipRegistration(Long aLong) throws Exception {
        Logger.info("accept 每90秒 进行一次打印... count = " + aLong);
        // Ticks while logged out only log. When logged in, the register timeout is checked before
        // registration is sent again.
        if (LoginManager.getInstance().isLoggedIn()) {
            Logger.info("ForegroundService accept 每 90 秒进行一次sip注册判断... count = " + aLong);
            LoginStateManager.checkRegisterTimeout();
            AppSdk.registerSipHandler();
        }
    }


    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        Logger.info("stopWork");
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return DaemonEnv.isShouldStopService();
    }


    /**
     * 服务被Destroy时的回调
     */
    @Override
    public void onServiceKilled(Intent intent) {
        Logger.info( "onServiceKilled");

        // Leaves the foreground only when the stop was requested through the flag.
        if(DaemonEnv.isShouldStopService()){
            stopForeground(true);
        }
        MediaUtil.getInstance().stopPlay();
        App.getInstance().setOffline(false);
        App.getInstance().setActivityRef(null);
        // Calls are handled only when an intent is passed and at least one call exists.
        if(intent !=null){
            if(CallManager.getInstance().hasCalls()){
                InCallModel call = CallManager.getInstance().getCallList().getFirst();

                // If the first call has a conference id and a current conference exists, that
                // conference is posted as a sticky ConferenceExceptionEvent before being cleared,
                // and the call id is passed to doubleMute. Otherwise every call is hung up.
                if(!TextUtils.isEmpty(call.getConfId()) && ConferenceManager.getInstance().getCurrentConference() !=null){
                    ConferenceModel currentConference = ConferenceManager.getInstance().getCurrentConference();
                    EventBus.getDefault().postSticky(new ConferenceExceptionEvent(currentConference));
                    ConferenceManager.getInstance().setCurrentConference(null);
                    AppSdk3.doubleMute(call.getCallId());
                }else{
                    AppSdk3.hangUpAll();
                }
            }
        }
    }
}
