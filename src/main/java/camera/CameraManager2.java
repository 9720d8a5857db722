package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import log.Logger;

/**
 * The back camera for the QR scanner (after the ZXing sample app's CameraManager): opens it onto
 * the preview surface, runs the preview, hands single preview frames to a decode handler and
 * keeps it focusing. One instance per process, made by init.
 */
public final class CameraManager2 {
    /** Delay between two autofocus requests while previewing. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager2 cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point previewSize;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = (data, camera) -> {
        Handler handler = previewHandler;
        if (handler != null && previewSize != null) {
            handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
            previewHandler = null;
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = (success, camera) -> {
        Handler handler = autoFocusHandler;
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            autoFocusHandler = null;
        }
    };

    private CameraManager2(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager2(context.getApplicationContext());
        }
    }

    public static CameraManager2 get() {
        return cameraManager;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the camera, if not open yet, and shows its preview on the holder's surface, with the
     * preview size nearest the screen's and the display turned to portrait.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            Camera.Size chosen = camera.getParameters().getPreviewSize();
            previewSize = new Point(chosen.width, chosen.height);
            camera.setDisplayOrientation(90);
            Logger.info("CameraManager2 preview %dx%d", previewSize.x, previewSize.y);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's width and
     * height as arg1 and arg2 and its NV21 bytes as obj.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Focuses once; when done, the handler gets message what after a short pause, to ask again.
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = what;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Fixed-focus cameras refuse autofocus.
                Logger.info("autoFocus unavailable: %s", e.toString());
                autoFocusHandler = null;
            }
        }
    }

    /** The supported size whose area is nearest the screen's, the camera's landscape way round. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        long screenArea = (long) Math.max(screen.x, screen.y) * Math.min(screen.x, screen.y);
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - screenArea);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
