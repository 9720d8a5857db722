/*
 * Shows a centered popup with live quality figures for one call. On create it binds its five text
 * views, registers on EventBus and starts a one-thread scheduler that sends a report request
 * carrying the call id each second. Incoming CallQualityEvent updates refresh the views on the
 * main thread. Dismissing or destroying the popup unregisters it and shuts the scheduler down.
 */
package com.jaltalin.linkus.business.setting.quality;

import android.content.Context;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.model.CallQualityModel;

import log.Logger;

import app.login.CallManager;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.CallQualityEvent;

/** 音质调试对话框。*/
public class CallQualityPopupView extends CenterPopupView {
    
    private final Context context;
    private TextView     txLossView;
    private TextView     txJitterView;
    private TextView     rxLossView;
    private TextView     rxJitterView;
    private TextView     latencyView;
    
    private ScheduledExecutorService scheduler;
    
    /**
     * Call whose report is requested; stays -1 if the one-argument constructor finds no call.
     */
    private int callId = -1;
    
    /**
     * Takes the id of the call manager's first call, if there is one; otherwise callId keeps -1.
     */
    public CallQualityPopupView(@NonNull Context context) {
        super(context);
        this.context = context;
        if (null != CallManager.getInstance().getFirstCall()) {
            callId = CallManager.getInstance().getFirstCall().getCallId();
        }
    }
    
    /**
     * Runs on the scheduler thread each tick, building a new Message with what 1005 and the call
     * id in arg1 for the SDK handler.
     */
    private void sendCallReportMessage() {
        Message msg = new Message();
        msg.what = 1005;
        msg.arg1 = callId;
        AppSdk.handler.sendMessage(msg);
    }
    
    /**
     * Registers for events before scheduling, so the subscriber is in place when the first request
     * goes out at delay 0.
     */
    private void startCallReport() {
        Logger.debug("CallQualityPopupView startCallReport");
        EventBus.getDefault().register(this);
        
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable task = this::sendCallReportMessage;
        
        // 从现在开始，每秒获取一次音频数据
        scheduler.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Called from both onDismiss and onDestroy; once scheduler has been nulled, a later call skips
     * the shutdown block.
     */
    private void stopCallReport() {
        Logger.debug("CallQualityPopupView stopCallReport");
        EventBus.getDefault().unregister(this);
        
        if (null != scheduler && !scheduler.isShutdown()) {
            // shutdownNow interrupts a running tick and returns tasks still queued; each is cast
            // to FutureTask and cancelled with interruption unless already cancelled.
            List<Runnable> runnableList = scheduler.shutdownNow();
            if (CollectionUtils.isNotEmpty(runnableList)) {
                runnableList.forEach(runnable -> {
                    FutureTask<Void> task = (FutureTask<Void>) runnable;
                    if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                });
            }
            
            scheduler = null;
        }
    }
    
    /** 更新音频调试界面数据。*/
    private void updateQualityView(CallQualityModel callQualityModel) {
        Logger.debug("callQualityModel=%s", callQualityModel.toString());
        
        // "--" means no value and is shown without a unit; any other value gets an ms suffix, e.g.
        // rtt "120" becomes "： 120ms".
        String latency = Objects.equals(callQualityModel.getRtt(), "--") ? "： --"
                : String.format(Locale.getDefault(), "： %sms", callQualityModel.getRtt());
        
        String txJitter = Objects.equals(callQualityModel.getTxJitter(), "--") ? "： --"
                : String.format(Locale.getDefault(), "： %sms", callQualityModel.getTxJitter());
        
        String rxJitter = Objects.equals(callQualityModel.getRxJitter(), "--") ? "： --"
                : String.format(Locale.getDefault(), "： %sms", callQualityModel.getRxJitter());
        
        latencyView.setText(latency);
        txJitterView.setText(txJitter);
        rxJitterView.setText(rxJitter);
        
        // Loss rates are shown as given, with no unit added.
        txLossView.setText("： " + callQualityModel.getTxLossRate());
        rxLossView.setText("： " + callQualityModel.getRxLossRate());
    }
    
    @Override
    protected void onCreate() {
        super.onCreate();
        Logger.info("CallQualityPopupView onCreate");
        
        txLossView = findViewById(R.id.tv_tx_loss);
        txJitterView = findViewById(R.id.tv_tx_jitter);
        rxLossView = findViewById(R.id.tv_rx_loss);
        rxJitterView = findViewById(R.id.tv_rx_jitter);
        latencyView = findViewById(R.id.tv_latency);
        
        // Views must be bound before reporting starts, since events write straight into them.
        startCallReport();
    }
    
    @Override
    protected void onDismiss() {
        super.onDismiss();
        
        Logger.info("CallQualityPopupView onDismiss");
        
        // 关闭弹窗后，停止调试任务
        stopCallReport();
    }
    
    @Override
    protected void onShow() {
        super.onShow();
        Logger.info("CallQualityPopupView onShow");
    }
    
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_call_quality_dialog;
    }
    
    @Override
    protected int getMaxHeight() {
        // 70% of screen height, e.g. a 2000 px screen gives 1400.
        return (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
    }
    
    @Override
    protected int getMaxWidth() {
        return (int) (ScreenUtils.getScreenWidth(context) * 0.7f);
    }
    
    /**
     * MAIN thread mode keeps the view setters on the UI thread, though requests go out from the
     * scheduler thread; events with a null model are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallQuality(CallQualityEvent event) {
        CallQualityModel callQualityModel = event.getModel();
        if (null == callQualityModel) {
            return;
        }
        
        Logger.debug("音质调试事件：%s", callQualityModel.toString());
        updateQualityView(callQualityModel);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("CallQualityPopupView onDestroy");
        
        // 退出弹窗后，停止调试任务
        stopCallReport();
    }
    
    /**
     * Reports on the given call instead of looking one up.
     */
    public CallQualityPopupView(@NonNull Context context, int callId) {
        super(context);
        this.context = context;
        this.callId = callId;
    }
}
