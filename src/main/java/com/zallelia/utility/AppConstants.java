package com.zallelia.utility;

/**
 * Request codes shared between screens.
 */
public class AppConstants {

    // Kept apart from the camera/gallery (1, 2), crop (203, 1006), social (1000-1005, 140) and
    // share (64206) codes.
    public static final int REQUEST_CODE_INSTAGRAM = 1010;
}
