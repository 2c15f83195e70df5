// Stand-in for CameraKit's CameraKitView (a device): captureImage hands back a plain grey JPEG frame.
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class CameraKitView extends View {

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    private boolean front;
    private int flash;

    public CameraKitView(Context context) {
        super(context);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void toggleFacing() {
        front = !front;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    /**
     * Unlike CameraKit, which captures a photo from the device camera, this always returns the
     * same grey 640×480 JPEG and ignores facing and flash.
     */
    public void captureImage(ImageCallback callback) {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        new Handler(Looper.getMainLooper()).post(() -> callback.onImage(this, out.toByteArray()));
    }

    /**
     * These lifecycle calls do nothing here, whereas CameraKit opens and releases the camera in
     * them.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
