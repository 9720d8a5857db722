/*
 * Puts MessageHandlerHook in front of the main thread's message handling by reflection. It gets
 * the current ActivityThread through its static currentActivityThread method and reads that
 * object's mH Handler. It then replaces the Handler's mCallback field with a hook wrapping the
 * previous callback. Any exception along the way leaves the hook uninstalled, and the result is
 * logged either way.
 */
package app.hook;

import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import log.Logger;

public class ActivityThreadHooker {

    public static void installHook() {
        boolean isInject = false;
        try {
            Class<?> ActivityThreadClass = Class.forName("android.app.ActivityThread");

            Method method = ReflectionUtil.findMethod(ActivityThreadClass, "currentActivityThread", new Class[0]);
            if (method != null) {
                // The method is static, so the receiver passed to invoke is ignored.
                Object activityThread = method.invoke(ActivityThreadClass);
                if (activityThread != null) {
                    Handler mH = (Handler) ReflectionUtil.getField(activityThread, "mH");
                    if (mH != null) {

                        Field mHCallbackField = ReflectionUtil.findField(android.os.Handler.class, "mCallback");
                        if (mHCallbackField != null) {
                            mHCallbackField.setAccessible(true);
                            // The old callback is read before the new one is set, so the hook can
                            // forward to it; a second call wraps the existing hook again.
                            mHCallbackField.set(mH,
                                    new MessageHandlerHook((Handler.Callback) mHCallbackField.get(mH))
                            );
                            isInject = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("HookActityThreadH:{%s}", e.getLocalizedMessage());
        }
        Logger.debug("HookActityThreadH:{%b}", isInject);
    }
}
