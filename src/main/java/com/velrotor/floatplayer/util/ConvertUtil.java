package com.velrotor.floatplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ConvertUtil {

    /**
     * The image at a local path (with or without "file://"); null when it can't be read.
     */
    public static Bitmap convertToBitmap(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        return BitmapFactory.decodeFile(imagePath.startsWith("file://") ? imagePath.substring(7) : imagePath);
    }
}
