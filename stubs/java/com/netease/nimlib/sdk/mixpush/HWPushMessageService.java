package com.netease.nimlib.sdk.mixpush;

import com.huawei.hms.push.HmsMessageService;

/**
 * Stand-in for NetEase NIM's com.netease.nimlib.sdk.mixpush.HWPushMessageService (NIM mix-push,
 * not served here): NIM's base for an app's Huawei push service. In NIM it also forwards the token
 * and NIM's own pushes to NIM's servers; with none reachable here it adds nothing to
 * HmsMessageService.
 */
public class HWPushMessageService extends HmsMessageService {
}
