package org.pjsip;

import android.hardware.camera2.CameraManager;

/**
 * Stand-in for pjsip's org.pjsip.PjCameraInfo2 (the Java helper of pjsip's Android camera2 video
 * device; not served here). The native video device asks this class for the camera list; the app
 * only hands it the system CameraManager before pjsip starts (jni.AppSdk3.initPjsip).
 */
public class PjCameraInfo2 {

    private static CameraManager cameraManager;

    public static void SetCameraManager(CameraManager manager) {
        cameraManager = manager;
    }
}
