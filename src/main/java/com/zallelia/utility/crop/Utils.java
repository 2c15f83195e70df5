package com.zallelia.utility.crop;

import android.net.Uri;

import java.io.File;

/**
 * Crop helpers. path is the picture the next ImageCropActivity crops.
 */
public class Utils {

    public static Uri path;

    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
