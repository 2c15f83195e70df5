// Stand-in for Android-Image-Cropper's CropImageView (only its RequestSizeOptions are used).
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    // RESIZE_INSIDE only shrinks the crop to fit the requested size.
    public enum RequestSizeOptions { RESIZE_INSIDE }
}
