/*
 * Reads a QR code either from the live camera preview or from an image the user picks, and returns
 * its text to the caller through the activity result. Camera work goes through CameraManager2 and
 * a CaptureActivityHandler. onResume opens the camera at once if the preview surface already
 * exists, or waits for surfaceCreated; onPause closes it and drops the handler so the next resume
 * builds a fresh one. A picked image is shrunk, turned into YUV bytes and decoded with zxing's QR
 * reader on a background task. A two-finger drag zooms the camera one step per move event.
 */
package com.jaltalin.linkus.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daren.ring.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.UriUtils;
import com.jaltalin.linkus.zxing.widget.ErcodeScanView;

import app.login.PermissionManager;
import app.support.AppEnvironment;

import permission.PermissionRequester;

import com.jaltalin.linkus.libs.utils.BitmapUtils;
import camera.CameraManager2;
import camera.CaptureActivityHandler;
import camera.InactivityTimer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QRcodeActivity extends ToolBarActivity implements SurfaceHolder.Callback {

    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether initSurface opens the
     * camera now or waits for the callback.
     */
    private boolean hasSurface;
    private CaptureActivityHandler captureHandler;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private ErcodeScanView scanView;
    private SurfaceView previewView;
    /**
     * The finger spacing from the previous two-finger event, which the next move is compared with
     * to pick the zoom direction.
     */
    private float currentDistance = 0.0f;
    private TextView albumButton;
    private String photoPath;

    public QRcodeActivity() {
        super(R.layout.fragment_news_code_scan, false);
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 105 is what onActivityResult checks to find this picker's result.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.login_qr_choose)), 105);
    }

    /**
     * Decode data using zxing
     */
    private static Result decodeYuv(byte[] data, int width, int height) {
        // Null data or a non-positive size returns null before zxing is called.
        if (data == null || width <= 0 || height <= 0) return null;
        try {
            // The whole frame is the crop area, and the last argument mirrors the image
            // horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, true);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Reader reader = new QRCodeReader();
            Hashtable<DecodeHintType, String> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            // Any exception, including zxing's error when no code is found, is reported to the
            // crash handler, and the method returns null.
            return reader.decode(bitmap, hints);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "decodeYUVByZxing");
        }
        return null;
    }

    private void requestStoragePermission(Activity activity) {
        PermissionManager.getInstance().requestPermissionsWithDialog(activity, new PermissionRequester.PermissionListener() {
            @Override
            public void onSuccessful(List<String> permissionsGranted) {
                // Permission granted, open the album
                openAlbum();
            }

            @Override
            public void onFailure(List<String> permissionsDenied) {
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void changeZoom(boolean isZoomIn) {
        // Does nothing when the camera is not open, for example after onPause.
        if (CameraManager2.get().getCamera() == null) return;

        Camera mCamera = CameraManager2.get().getCamera();
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom();
            // The zoom moves one step and is clamped to 0..max. For example, with a maximum of 30
            // and a current value of 30, zooming in leaves it at 30.
            if (isZoomIn) {
                if (currentZoom < maxZoom) {
                    currentZoom++;
                }
            } else {
                if (currentZoom > 0) {
                    currentZoom--;
                }
            }
            parameters.setZoom(currentZoom);
            mCamera.setParameters(parameters);

        }
    }

    /**
     * Initialize the camera
     *
     * @param surfaceHolder SurfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening fails, no handler is created, so no frames are decoded until a later resume
        // succeeds.
        try {
            // Open the Camera
            CameraManager2.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The handler is created only once per open camera; stopScanning sets it back to null.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(QRcodeActivity.this, decodeFormats, characterSet);
        }
    }

    private void initViews() {
        scanView = (ErcodeScanView) findViewById(R.id.viewfinder_view);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        albumButton = findViewById(R.id.tv_qrCode_album);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }

    private void onBackClick(View v) {
        finish();
    }

    private boolean onViewfinderTouch(View v, MotionEvent event) {
        // Events with fewer than two pointers are ignored.
        if (event.getPointerCount() >= 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    currentDistance = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newDistance = getFingerSpacing(event);
                    // Fingers farther apart than on the last event zoom in one step, closer or
                    // equal zooms out one step, however far they moved.
                    if (newDistance > currentDistance) {
                        changeZoom(true);
                    } else {
                        changeZoom(false);
                    }
                    currentDistance = newDistance;
                    break;
            }
        }
        // Returns true so the preview consumes every touch.
        return true;
    }

    /**
     * Play beep sound
     */
    private void playBeepSound() {
        try {
            // Creates a new player each time and stores the latest one in the field for onDestroy
            // to release.
            mediaPlayer = MediaPlayer.create(this, R.raw.qrcode_found);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "playSound");
        }
    }

    private void initSurface() {
        // Runs on every resume. With a live surface the camera opens at once; otherwise the
        // callback is registered and surfaceCreated opens it.
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    private void stopScanning() {
        if (captureHandler != null) {
            // Stops decoding before the camera is closed, and nulls the handler so initCamera
            // makes a new one.
            captureHandler.stopDecoding();
            captureHandler = null;
        }
        CameraManager2.get().closeDriver();
    }

    public void refreshViewfinder() {
        scanView.drawViewfinder();
    }

    public float getFingerSpacing(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            return MathUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }
        // -1 means fewer than two pointers.
        return -1;
    }

    public void handleDecodeResult(Result result) {
        // Records activity on the inactivity timer before handling the text.
        inactivityTimer.onActivity();
        playBeepSound();
        String resultString = result.getText();
        // Empty text only shows a toast and leaves the scanner open; any other text is returned
        // with type 101 and the activity finishes.
        if (resultString.equals("")) {
            Toast.makeText(QRcodeActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            // Put the QR code information into the Intent object
            resultIntent.putExtra("reslut", resultString);
            resultIntent.putExtra("type", 101);
            this.setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    protected Result decodeFile(String photoPath) {
        if(TextUtils.isEmpty(photoPath)) return null;
        Bitmap bitmap = null;
        int simpleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds are read first, so the sample size follows the image's height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        options.inJustDecodeBounds = false;
        float ww = 200;
        // The sample size is the image height divided by 200, cut to an integer and at least 1.
        // For example, a 1000-pixel-high photo gives 5, which BitmapFactory rounds down to 4, and
        // a 150-pixel photo gives 0, which becomes 1.
        simpleSize = (int) (options.outHeight / ww);
        if (simpleSize <= 0) simpleSize = 1;
        options.inSampleSize = simpleSize;
        bitmap = BitmapFactory.decodeFile(photoPath, options);
        // An image that cannot be read, or that decodes to zero size, returns null.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        return decodeYuv(BitmapUtils.toYuvBytes(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void findView() {
        // Init the CameraManager
        CameraManager2.init(getApplication());

        initViews();

        // Starts false, so the first initSurface waits for surfaceCreated.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        setListener();
    }

    public Handler getHandler() {
        // Null while the camera is not open or has been stopped.
        return captureHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data and is ignored.
        if (data == null) return;
        if (resultCode == RESULT_OK && requestCode == 105) {
            // The path is stored in a field, and decoding then runs off the main thread because
            // reading and shrinking the image can be slow.
            photoPath = UriUtils.getPath(getApplicationContext(), data.getData());
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Result result = decodeFile(photoPath);
                    if (result == null){
                        // No QR code in the image shows a toast and keeps the scanner open; a
                        // found code is returned with type 0, unlike 101 for camera scans.
                        showToast(R.string.login_qr_invalid);
                    }else{
                        Intent resultIntent = new Intent();
                        // Put the QR code information into the Intent object
                        resultIntent.putExtra("reslut", result.toString());
                        resultIntent.putExtra("type", 0);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                    return null;
                }
            }.executeParallel();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer, then the camera, then releases the last beep player.
        inactivityTimer.shutdown();
        stopScanning();
        if (mediaPlayer != null) {
            // A playing player is stopped before reset and release.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera whenever the activity leaves the foreground; onResume opens it again.
        stopScanning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSurface();
    }

    public void setListener() {
        albumButton.setOnClickListener(v -> {
            // Android 10 and above open the picker without a permission; older versions ask for
            // storage access first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 and above open the album directly
                openAlbum();
            } else {
                // Request the storage permission first
                requestStoragePermission(this);
            }
        });
        previewView.setOnTouchListener(this::onViewfinderTouch);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The flag keeps a second callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag makes the next initSurface register the callback and wait for a new
        // surface.
        hasSurface = false;
    }
}
