/*
 * Re-encodes a picture file. compressImage decodes it and applies the rotation that readRotation
 * derives from its EXIF orientation tag, together with a uniform scale. It then encodes with the
 * given format and quality and writes the bytes to a new path.
 */
package com.data.rabbit.two.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Rotates to the EXIF orientation, then scales; writes to newFilePath and returns it, or null
     * if the picture could not be read or written.
     */
    public static String compressImage(String filePath, float scale
        , Bitmap.CompressFormat format, int quality, String newFilePath) {
        // The whole file is decoded at full resolution before scaling, so memory use follows the
        // source size.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return null;
        }
        int degree = readRotation(filePath);
        Matrix matrix = new Matrix();
        // For example, a 4000 x 3000 source with a 90-degree orientation and scale 0.5 comes out
        // 1500 x 2000, since the rotation swaps the sides and the scale halves them.
        matrix.postRotate(degree);
        matrix.postScale(scale, scale);
        // filter=true smooths the scaled result.
        Bitmap compressBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()
                , bitmap.getHeight(), matrix, true);
        // The encoded picture is held in memory in full and written in one call; for PNG the
        // quality argument has no effect.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        compressBitmap.compress(format, quality, stream);
        try (FileOutputStream fos = new FileOutputStream(new File(newFilePath))) {
            fos.write(stream.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newFilePath;
    }

    public static int readRotation(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // Orientation values outside the three rotations, including mirrored ones, and any
            // read error all leave degree at 0.
            int value = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // EXIF 方向值：6 = 旋转90度，3 = 旋转180度，8 = 旋转270度
            switch (value) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

}
