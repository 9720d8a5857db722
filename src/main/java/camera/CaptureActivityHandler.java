/*
 * Runs a QR scan as two loops between the main thread and a decode thread. In the decode loop, the
 * camera sends one preview frame to the decode thread as MSG_DECODE. A failure posts
 * MSG_DECODE_FAILED back here, which asks for the next frame, and a success posts
 * MSG_DECODE_SUCCEEDED, which ends the scan and hands the result to the activity. In the second
 * loop, autofocus repeats itself through MSG_AUTO_FOCUS. The scanning flag stops both loops, and
 * stopDecoding ends the decode thread.
 */
package camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Drives the scan of QRcodeActivity (after the ZXing sample app's CaptureActivityHandler): starts
 * the preview, sends each preview frame to a decode thread, asks for the next frame while nothing
 * is found, and gives the first result to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * MSG_DECODE and MSG_QUIT go to decodeHandler on the decode thread; the others come to this
     * handler on the main thread.
     */
    private static final int MSG_AUTO_FOCUS = 1;
    private static final int MSG_DECODE = 2;
    private static final int MSG_DECODE_SUCCEEDED = 3;
    private static final int MSG_DECODE_FAILED = 4;
    private static final int MSG_QUIT = 5;

    private final QRcodeActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean scanning;

    /**
     * @param decodeFormats the formats looked for; null means QR codes
     * @param characterSet  the text encoding assumed for the codes; null lets ZXing guess
     */
    public CaptureActivityHandler(QRcodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so results posted from the decode thread reach the activity on
        // the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty list falls back to QR codes only, which also keeps EnumSet.copyOf from
        // being given an empty collection it would reject.
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                decodeFormats == null || decodeFormats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(decodeFormats));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("QRDecode");
        decodeThread.start();
        // Decoding runs on its own thread to keep ZXing's work off the UI thread; reader is
        // touched only there.
        decodeHandler = new Handler(decodeThread.getLooper(), this::handleDecodeMessage);

        // Set before the first requests, or the first focus or failure message would not ask
        // again.
        scanning = true;
        CameraManager2.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_AUTO_FOCUS:
                if (scanning) {
                    CameraManager2.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
                }
                break;
            // Cleared first, so a focus or failure message still queued does not restart the loops
            // after a result.
            case MSG_DECODE_SUCCEEDED:
                scanning = false;
                activity.handleDecodeResult((Result) message.obj);
                break;
            case MSG_DECODE_FAILED:
                if (scanning) {
                    CameraManager2.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread; no result is delivered afterwards. */
    public void stopDecoding() {
        scanning = false;
        CameraManager2.get().stopPreview();
        decodeHandler.sendEmptyMessage(MSG_QUIT);
        // Waits up to half a second for the decode thread to end, then drops anything already
        // queued here so nothing arrives after stopping.
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MSG_AUTO_FOCUS);
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        CameraManager2.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        CameraManager2.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
        activity.refreshViewfinder();
    }

    /** Runs on the decode thread. */
    private boolean handleDecodeMessage(Message message) {
        if (message.what == MSG_QUIT) {
            decodeThread.quit();
            return true;
        }
        // arg1 and arg2 are the frame's width and height and obj its bytes, as CameraManager2's
        // preview callback sends them.
        if (message.what == MSG_DECODE) {
            Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (result != null) {
                obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                sendEmptyMessage(MSG_DECODE_FAILED);
            }
            return true;
        }
        return false;
    }

    private Result decode(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        // The whole frame is read as its luminance plane, with no crop to the viewfinder and no
        // mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after every attempt, found or not, so no reader state carries over to the next
            // frame.
            reader.reset();
        }
    }
}
