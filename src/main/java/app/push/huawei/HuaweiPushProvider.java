/*
 * Fetches an HMS push token and hands it to MessageChannelRegistry under the "huawei" key; the
 * fetch runs in release, while init does nothing.
 */
package app.push.huawei;

import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import log.Logger;

import app.push.MessageChannelRegistry;

public class HuaweiPushProvider extends MessageChannelRegistry {
    @Override
    public void init(Context context) {

    }

    @Override
    public void release(Context context) {
        // The app id comes from the AGConnect config entry "client/app_id" and is passed with the
        // "HCM" scope to getToken.
        try {
            String appid = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            String token = HmsInstanceId.getInstance(context).getToken(appid, "HCM");
            MessageChannelRegistry.dispatch("huawei", token);
            Logger.info("huawei init token:%s", token);
        }catch (ApiException e) {
            Logger.error(e,"huawei init");
        }
    }
}
