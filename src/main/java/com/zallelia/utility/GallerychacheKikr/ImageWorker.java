package com.zallelia.utility.GallerychacheKikr;

/**
 * Gallery image loader; GalleryFragment only declares a field of this type.
 */
public class ImageWorker {
}
