/*
 * Runs a scan loop whose lifetime follows the activity: onResume opens the camera and onPause
 * releases it, while the SurfaceHolder callbacks track whether a drawing surface exists. The
 * preview starts only when both are ready, from whichever of onResume or surfaceCreated comes
 * second. Each preview frame goes to onPreviewFrame, which tries one decode with the shared
 * reader. On the first success it detaches the frame callback before moving on to the next screen.
 */
package com.prirazo.yuepark.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.park.InputCodeActivity;
import com.prirazo.yuepark.park.SweepParkActivity;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;

import java.io.IOException;

/**
 * Scans a berth's QR code: each camera preview frame is decoded, and the first code found opens
 * SweepParkActivity with it as "qrcode". The button below the preview opens InputCodeActivity to
 * type the code instead. MainActivity asks for the CAMERA permission before opening this screen.
 */
public class SweepActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Context context;
    private ImageView back;
    private View backview;
    private TextView title;
    private Button input;
    private SurfaceHolder holder;
    /**
     * Set and cleared by the surface callbacks; onResume reads it to decide whether the preview
     * can start at once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    /** Open between onResume and onPause; null when the camera can't be had. */
    Camera camera;
    /**
     * Taken in onResume from the open camera; onPreviewFrame needs its width and height to read
     * each frame's bytes.
     */
    private Camera.Size previewSize;
    /**
     * One reader serves every frame; the finally block in onPreviewFrame resets it after each
     * attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweep);
        context = this;
        holder = ((SurfaceView) findViewById(R.id.sweep_preview)).getHolder();
        holder.addCallback(this);
        initViews();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = (TextView) findViewById(R.id.common_tiltle);
        input = (Button) findViewById(R.id.sweep_input);
        title.setText("扫一扫");
        ButtonUtility.setButtonFocusChanged(input);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushActivity(new Intent(context, InputCodeActivity.class));
            }
        });
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Throws a RuntimeException when the camera is in use or access is refused; both
            // outcomes leave camera null and end here.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            toast("无法打开相机，请检查相机权限");
            return;
        }
        // Turns only the on-screen preview; the frames given to onPreviewFrame keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Detached first so no frame is delivered for a camera about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            // The surface must be attached before startPreview; an IOException here means it could
            // not be used.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            toast("无法打开相机，请检查相机权限");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** The frame is NV21: its first width*height bytes are the luminance that zxing reads. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Reads the whole frame from its top-left corner, unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame: the callback stays set, so the next frame is tried.
            return;
        } finally {
            reader.reset();
        }
        // Detached at once so frames still arriving before finish cannot push a second screen.
        cam.setPreviewCallback(null);
        setFinishStyle(FinishStyle.FINISH_NONE);
        Intent intent = new Intent(context, SweepParkActivity.class);
        intent.putExtra("qrcode", result.getText());
        pushActivity(intent);
        finish();
    }
}
