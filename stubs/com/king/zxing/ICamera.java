// Stand-in for zxing-lite's ICamera: the camera control the app starts.
package com.king.zxing;

public interface ICamera {
    void startCamera();
}
