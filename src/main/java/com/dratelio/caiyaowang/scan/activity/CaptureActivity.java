/*
 * Shows the camera preview on a SurfaceView and passes each preview frame to a ZXing QR reader.
 * The first frame that decodes closes the camera, opens the result screen with the text under
 * "data", and finishes this screen. The camera needs an existing surface, so onResume opens it
 * directly when hasSurface is set and otherwise waits for surfaceCreated. onPause always releases
 * it.
 */
package com.dratelio.caiyaowang.scan.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.QRcodeResultActivity;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码，识别到后在二维码结果页显示其内容
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder surfaceHolder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. It decides whether onResume can open
     * the camera straight away.
     */
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        MyTitleLayout title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("扫一扫");
        surfaceHolder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 预览界面已创建时直接打开相机，否则等 surfaceCreated
        if (hasSurface) {
            initCamera();
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        // While the surface exists the callback stays registered, so surfaceDestroyed can still
        // clear the flag. Otherwise it is removed, so surfaceCreated cannot open the camera while
        // the screen is paused.
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
    }

    private void initCamera() {
        try {
            // Camera.open returns null when there is no back camera. The next call then throws
            // NullPointerException, which the RuntimeException branch also catches.
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releases a camera that was only partly set up before leaving the screen.
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is used: no crop offset, full width and height, and no horizontal flip.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera closes before the result screen starts, so no later frame can start a
            // second one.
            closeCamera();
            startActivity(new Intent(this, QRcodeResultActivity.class).putExtra("data", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有可识别的二维码，等下一帧
        } finally {
            // Runs after every attempt, whether it succeeded or not.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated surfaceCreated opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览尺寸由相机决定，界面尺寸变化时不需要处理
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
