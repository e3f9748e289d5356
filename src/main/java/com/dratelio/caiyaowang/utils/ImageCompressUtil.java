package com.dratelio.caiyaowang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before upload: at most MAX_SIDE pixels on the longer side and at most MAX_BYTES
 * as JPEG.
 */
public class ImageCompressUtil {

    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * Writes the bitmap as JPEG to path, lowering the quality in steps of 10 (down to 10) until it
     * fits MAX_BYTES, and returns that file.
     */
    public static File compressImage(Bitmap image, String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + path, e);
        }
        return file;
    }

    /**
     * Decodes the image at srcPath scaled down to MAX_SIDE and compresses it back into srcPath.
     */
    public static File getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while ((longer + sample - 1) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return compressImage(BitmapFactory.decodeFile(srcPath, options), srcPath);
    }
}
