package com.zallelia.utility.instagram;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.soldalix.service.retrofit.RetrofitUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture to the Instagram app through a send intent.
 */
public class InstagramUtility {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static InstagramUtility instance;
    // Picasso keeps only a weak reference to a target, so the pending one is held here.
    private Target target;

    public static InstagramUtility getInstance() {
        if (instance == null) {
            instance = new InstagramUtility();
        }
        return instance;
    }

    /**
     * Loads the picture at imageUrl (at the server setting when it is set), then shares it.
     */
    public void postImageInstagram(Context context, String imageUrl) {
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                launchIntent(bitmap, context);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(context, "Could not load the picture", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.get().load(RetrofitUtils.serverUrl(imageUrl)).into(target);
    }

    /**
     * Saves the bitmap as a PNG in the app's pictures folder and hands it to Instagram. Without the
     * Instagram app only a message is shown.
     */
    public void launchIntent(Bitmap bitmap, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(INSTAGRAM_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "Instagram is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "instagram_share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(intent);
    }
}
