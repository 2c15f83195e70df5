// Stand-in for MediaFacer: picture folders and pictures read from MediaStore.Images.
package com.CodeBoy.MediaFacer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.CodeBoy.MediaFacer.mediaHolders.pictureContent;
import com.CodeBoy.MediaFacer.mediaHolders.pictureFolderContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaFacer {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private final Context context;

    private MediaFacer(Context context) {
        this.context = context;
    }

    public static MediaFacer withPictureContex(Context context) {
        return new MediaFacer(context);
    }

    public ArrayList<pictureFolderContent> getAbsolutePictureFolders() {
        Map<Integer, pictureFolderContent> folders = new LinkedHashMap<>();
        try (Cursor c = context.getContentResolver().query(IMAGES, new String[]{MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                int id = c.getInt(0);
                if (!folders.containsKey(id)) {
                    folders.put(id, new pictureFolderContent(id, c.getString(1)));
                }
            }
        }
        return new ArrayList<>(folders.values());
    }

    public ArrayList<pictureContent> getAllPictureContentByBucket_id(int bucketId) {
        ArrayList<pictureContent> pictures = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(IMAGES, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(bucketId)},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                pictures.add(new pictureContent(ContentUris.withAppendedId(IMAGES, c.getLong(0)).toString()));
            }
        }
        return pictures;
    }
}
