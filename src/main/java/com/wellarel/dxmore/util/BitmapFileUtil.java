package com.wellarel.dxmore.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap encoding for uploads (the OCR request sends the picture as Base64 text).
 */
public class BitmapFileUtil {

    private BitmapFileUtil() {
    }

    /**
     * JPEG (quality 90) as Base64 without line breaks; "" for a null bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
