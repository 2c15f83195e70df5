// Stand-in for Android-Image-Cropper's crop screen: crops the centre to the asked ratio and size on "Crop".
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallelia.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's crop screen, there is no crop window to move or resize and no rotate
 * action. The preview shows only the whole decoded image, and pressing the button takes the
 * centred region without any choice by the user.
 */
public class CropImageActivity extends Activity {

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_URI = "CROP_IMAGE_EXTRA_URI";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";
    private Bitmap source;
    private Exception error = new IOException("Cannot decode the image");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        try (InputStream is = getContentResolver().openInputStream(getIntent().getParcelableExtra(EXTRA_SOURCE))) {
            source = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            error = e;
        }
        preview.setImageBitmap(source);
        root.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1));
        Button crop = new Button(this);
        crop.setId(R.id.crop_image_button);
        CharSequence title = getIntent().getCharSequenceExtra("title");
        crop.setText(title != null ? title : "Crop");
        crop.setOnClickListener(v -> crop());
        root.addView(crop, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private void crop() {
        Intent in = getIntent();
        Intent result = new Intent();
        try {
            Bitmap src = source;
            if (src == null) {
                throw error;
            }
            int w = src.getWidth();
            int h = src.getHeight();
            int rx = in.getIntExtra("ratioX", 0);
            int ry = in.getIntExtra("ratioY", 0);
            if (in.getBooleanExtra("fix", false) && rx > 0 && ry > 0) {
                if ((long) w * ry > (long) h * rx) {
                    w = h * rx / ry;
                } else {
                    h = w * ry / rx;
                }
            }
            Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            int reqW = in.getIntExtra("width", 0);
            int reqH = in.getIntExtra("height", 0);
            if (reqW > 0 && reqH > 0 && (w > reqW || h > reqH)) {
                float s = Math.min((float) reqW / w, (float) reqH / h);
                out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
            }
            Uri dest = in.getParcelableExtra("output");
            if (dest == null) {
                dest = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
            }
            try (OutputStream os = getContentResolver().openOutputStream(dest)) {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            result.putExtra(EXTRA_URI, dest);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
