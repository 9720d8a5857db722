package web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

/**
 * The "sonic" object pages see: tells a page when its load was started (the intent's
 * clickTime and loadUrlTime extras).
 */
public class SonicJsBridge {
    private final SessionClient sessionClient;
    private final Intent intent;

    public SonicJsBridge(SessionClient sessionClient, Intent intent) {
        this.sessionClient = sessionClient;
        this.intent = intent;
    }

    @JavascriptInterface
    public String getPerformance() {
        JSONObject result = new JSONObject();
        result.put("clickTime", intent.getLongExtra("clickTime", -1));
        result.put("loadUrlTime", intent.getLongExtra("loadUrlTime", -1));
        return result.toJSONString();
    }
}
