// Stand-in for zxing-lite's DefaultCameraScan: there is no camera, so the "camera" sees the picture
// file named by the system property camera.picture and decodes it with zxing core.
package com.king.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class DefaultCameraScan extends CameraScan {
    private static final String TAG = "DefaultCameraScan";
    private static final String PICTURE_PROPERTY = "camera.picture";

    private final FragmentActivity activity;
    private final PreviewView previewView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnScanResultCallback callback;

    public DefaultCameraScan(FragmentActivity activity, PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
    }

    @Override
    public CameraScan setOnScanResultCallback(OnScanResultCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void startCamera() {
        final String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).canRead()) {
            // Nothing in front of the camera.
            return;
        }
        // Decoded on the main looper: the host's native graphics must not be entered from two
        // threads at once (two scans of one screen would race there and may abort the process).
        mainHandler.post(() -> {
            OnScanResultCallback cb = callback;
            if (cb == null || activity.isDestroyed()) {
                return;
            }
            // One picture gives one decode per startCamera, and the callback's answer is unused;
            // the library keeps analyzing camera frames.
            Result result = decode(path);
            if (result != null) {
                cb.onScanResultCallback(result);
            }
        });
    }

    private static Result decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.d(TAG, "cannot read picture " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(image, hints);
        } catch (ReaderException e) {
            Log.d(TAG, "no code in picture " + path);
            return null;
        }
    }
}
