/*
 * Runs a QR scanner screen built in code: a full-screen camera preview under a top bar and a
 * bottom hint. The camera is opened in onResume once permission is granted and released in
 * onPause. Preview starts only when both the camera and the surface exist, whichever of the two
 * comes second. Camera frames and album pictures are decoded on one background thread with a
 * shared ZXing reader. The first text found goes through deliver on the UI thread, which sets the
 * result and finishes the screen.
 */
package cn.com.peltevel.opensource.obsessive.zbar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * The QR code scanner: the camera's preview frames are decoded with ZXing until a code is read,
 * then the screen closes with result code 1 and the code's text as extra "result". Where there is
 * no camera (or it is refused), a picture of a code can be picked from the album instead.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int RESULT_CODE = 1;
    /**
     * These request codes tell the permission answer and the album answer apart in their
     * callbacks.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_ALBUM = 12;

    /**
     * One reader serves both decode paths. It is used only on the decode thread, which runs one
     * task at a time, and it is reset after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView preview;
    private TextView hint;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * This flag is written from the preview callback and from the decode thread, so it is
     * volatile; while it is true, new frames are dropped.
     */
    private volatile boolean decoding;
    /**
     * setPreviewDisplay needs a created surface, so openCamera and surfaceCreated each check the
     * other's state before starting the preview.
     */
    private boolean surfaceReady;
    /**
     * Keeps the permission request from repeating on later resumes, including the one that follows
     * the permission dialog.
     */
    private boolean permissionAsked;

    /** The scanner slides in from the bottom over the screen that opens it. */
    public static void setEnterAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_bottom_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // The preview fills a FrameLayout, and the bar and the hint lie over it at the top and
        // bottom.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        bar.addView(button("返回", new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        }));
        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // A zero width with weight 1 lets the title take all the space between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button("相册", new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The picked image comes back to onActivityResult under REQUEST_ALBUM.
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM);
            }
        }));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        hint = new TextView(this);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(24, 24, 24, 48);
        hint.setText("将二维码放入取景框内，即可自动扫描");
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        preview.getHolder().addCallback(this);
        // One looper thread runs all decoding off the UI thread, one task after another; it is
        // quit in onDestroy.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    private TextView button(String text, android.view.View.OnClickListener l) {
        TextView b = new TextView(this);
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setTextSize(16);
        b.setPadding(32, 32, 32, 32);
        b.setOnClickListener(l);
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission is checked on each resume because onPause releases the camera every time.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once per screen; a refusal leaves the album.
            if (!permissionAsked) {
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as from a cancelled request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                hint.setText("未获得相机权限，可从相册选择二维码图片");
            }
        }
    }

    private void openCamera() {
        // Returning early keeps a repeated call from opening a second camera.
        if (camera != null) {
            return;
        }
        try {
            if (Camera.getNumberOfCameras() == 0) {
                hint.setText("未检测到相机，可从相册选择二维码图片");
                return;
            }
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none, hence the null check that follows.
            camera = Camera.open();
            if (camera == null) {
                hint.setText("未检测到相机，可从相册选择二维码图片");
                return;
            }
            // Rotates only the shown preview by 90 degrees for portrait; the frame bytes passed to
            // onPreviewFrame stay in the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            // Continuous autofocus is set only where the camera lists it; otherwise the default
            // focus mode stays.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // If the surface already exists, the preview starts here; otherwise surfaceCreated
            // starts it.
            if (surfaceReady) {
                startPreview();
            }
        } catch (Exception e) {
            // Any failure leaves camera null, so the next openCamera call tries again.
            camera = null;
            hint.setText("相机无法打开，可从相册选择二维码图片");
        }
    }

    private void startPreview() {
        try {
            // The display must be set before startPreview, and it needs the surface to have been
            // created.
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            hint.setText("相机无法打开，可从相册选择二维码图片");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first so that no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps its size; the camera needs only the surface itself.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is released in onPause.
        surfaceReady = false;
    }

    /** One preview frame (NV21) at a time is decoded on the decode thread; others are skipped. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames are dropped while a decode is queued or running, so at most one frame waits for
        // the decoder.
        if (decoding) {
            return;
        }
        // The preview size gives the width and height of the frame bytes. The whole frame,
        // unrotated, is used as the scan area.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        // The flag is set before posting, so the very next frame is already skipped.
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
                // Cleared whether or not a code was found, so frames are taken again; after a
                // success, deliver finishes the screen.
                decoding = false;
                if (text != null) {
                    deliver(text);
                }
            }
        });
    }

    private String decode(LuminanceSource source) {
        try {
            // HybridBinarizer turns the luminance into black and white. decode throws when it
            // finds no code, and that becomes null.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // reset runs after success and failure alike, so no state carries into the next
            // attempt.
            reader.reset();
        }
    }

    private void deliver(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Two decodes can both succeed before finish takes effect; this check lets only
                // the first one set the result.
                if (isFinishing()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("result", text);
                setResult(RESULT_CODE, data);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick and a pick with no image URI are all ignored.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reading and decoding the picture happen on the decode thread, so a large image
                // does not block the UI.
                String text = null;
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        // getPixels fills packed ARGB ints row by row, with the stride equal to
                        // the width, which is the layout RGBLuminanceSource takes.
                        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
                    }
                } catch (Exception e) {
                    // A missing file or an unreadable picture ends the same way as a picture with
                    // no code in it.
                    text = null;
                }
                if (text != null) {
                    deliver(text);
                } else {
                    // The hint is a view, so it is changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hint.setText("未识别到二维码");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Releasing the camera on every pause frees it for other apps; onResume opens it again.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit drops decode tasks that are still queued; a task that is already running completes.
        decodeThread.quit();
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
