/*
 * Bridges RxFFmpeg callbacks to a CompressListener: finish becomes onSuccess, while progress,
 * cancel and error are passed on, and success and error also receive the output path. The activity
 * is held only weakly, and each callback is dropped once it has been collected or while no
 * listener is set. So setListener and setOutputPath, which return this for chaining, must run
 * before the command reports anything.
 */
package com.data.rabbit.two.util;

import com.data.rabbit.two.base.BaseActivity;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.lang.ref.WeakReference;

public class CompressSubscriber extends RxFFmpegSubscriber {

    public interface CompressListener {
        void onError(String message, String outputPath);

        void onSuccess(String outputPath);

        default void onProgress(int progress) {
            System.out.println("onProgress " + progress);
        }

        default void cancel() {
            System.out.println("cancel");
        }
    }

    /**
     * Weak so a running compression does not keep the activity alive; its value is only tested for
     * null and never used.
     */
    private final WeakReference<BaseActivity> callbackRef;
    private CompressListener listener;
    private String outputPath;

    public CompressSubscriber(BaseActivity callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public CompressSubscriber setListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public CompressSubscriber setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    @Override
    public void onFinish() {
        if (callbackRef.get() != null && listener != null) {
            listener.onSuccess(outputPath);
        }
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        if (callbackRef.get() != null && listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onCancel() {
        if (callbackRef.get() != null && listener != null) {
            listener.cancel();
        }
    }

    @Override
    public void onError(String message) {
        System.out.println("出错了 onError：" + message);
        if (callbackRef.get() != null && listener != null) {
            listener.onError(message, outputPath);
        }
    }
}
