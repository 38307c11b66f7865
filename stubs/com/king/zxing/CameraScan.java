// Stand-in for zxing-lite's CameraScan: a camera scanner reporting decoded codes to a callback.
package com.king.zxing;

import com.google.zxing.Result;

public abstract class CameraScan implements ICamera {

    public abstract CameraScan setOnScanResultCallback(OnScanResultCallback callback);

    public interface OnScanResultCallback {
        /** @return true when the caller takes over the result, false to let the scanner carry on */
        boolean onScanResultCallback(Result result);
    }
}
