package com.zallelia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.soldalix.db.UserPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Picture helpers: the camera/gallery chooser, its folder, and bitmap decoding and encoding.
 */
public class PictureUtils {

    public static File createDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Zallelia");
        dir.mkdirs();
        return dir;
    }

    /**
     * Null when the file is missing or not a picture.
     */
    public static Bitmap getBitmap(Context context, File file) {
        try {
            return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.fromFile(file)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static byte[] getByteArray(Bitmap bitmap) {
        return compress(bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Lossless, so slower: callers run it off the main thread.
     */
    public static byte[] getPngByteArray(Bitmap bitmap) {
        return compress(bitmap, Bitmap.CompressFormat.PNG);
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * Camera or gallery. The result reaches resultActivity (the showing activity when null): the
     * camera's as request 1, its photo in createDirectory()/pic_temp&lt;chat image&gt;.png, and the
     * gallery's as request 2 with the picture's Uri as the data.
     */
    public static void showAddPictureAlert(Activity activity, Activity resultActivity) {
        Activity target = resultActivity != null ? resultActivity : activity;
        new AlertDialog.Builder(activity)
                .setTitle("Add Photo")
                .setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
                    if (which == 0) {
                        File file = new File(createDirectory(), "pic_temp" + UserPreference.getInstance().getChatImage() + ".png");
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        target.startActivityForResult(camera, 1);
                    } else {
                        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                        gallery.setType("image/*");
                        target.startActivityForResult(gallery, 2);
                    }
                })
                .show();
    }
}
