package app.push;

import android.content.Context;

import java.util.concurrent.Callable;

import app.call.sip.PushCallHandler;
import app.login.CallManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;
import call.model.ChannelModel;
import log.Logger;

/**
 * An incoming call announced by a push, run on the call task queue: the push's caller data go to
 * PushCallHandler as a ChannelModel, which rings the call (or joins it to the call the SDK already
 * reported). The queue slot is freed whatever happens.
 */
public class CallInComingTask implements Callable<Void> {
    private final Context context;
    private final String title;
    private final String from;
    private final String owner;
    private final long startTimestamp;
    private final int ringDuration;
    private final int callType;
    private final String companyName;
    private final int videoCall;
    private final String doorPreview;
    private final PushMessage pushMessage;

    /**
     * @param title       the caller's display name
     * @param from        the caller's number
     * @param owner       the extension called
     * @param callType    the call type of the push (3: intercom / paging)
     * @param videoCall   1 for a video call
     * @param doorPreview the door-phone preview code, empty for an ordinary call
     */
    public CallInComingTask(Context context, String title, String from, String owner, long startTimestamp,
                            int ringDuration, int callType, String companyName, int videoCall,
                            String doorPreview, PushMessage pushMessage) {
        this.context = context;
        this.title = title;
        this.from = from;
        this.owner = owner;
        this.startTimestamp = startTimestamp;
        this.ringDuration = ringDuration;
        this.callType = callType;
        this.companyName = companyName;
        this.videoCall = videoCall;
        this.doorPreview = doorPreview;
        this.pushMessage = pushMessage;
    }

    @Override
    public Void call() {
        try {
            Logger.info("push来电 from=%s owner=%s linkedId=%s", from, owner, pushMessage.getLinkedId());
            ChannelModel channel = new ChannelModel(context, title, from, pushMessage.getLinkedId(), startTimestamp,
                    ringDuration, callType, companyName, videoCall, doorPreview);
            channel.setState(pushMessage.getNotifyType());
            CallManager.getInstance().invokeCallback(channel, new PushCallHandler());
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "CallInComingTask");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }
}
