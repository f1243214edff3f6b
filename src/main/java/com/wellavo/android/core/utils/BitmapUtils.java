/*
 * Loads images from the app's assets by source ID and frees them once they are no longer drawn.
 */
package com.wellavo.android.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    // Decodes the asset that the source ID names, or returns null when it can't be read.
    public static Bitmap getBitMap(String sourceID, Context context) {
        // The stream is closed on both paths; an asset that can't be opened gives null instead of
        // an exception.
        try (InputStream is = context.getAssets().open(sourceID)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
