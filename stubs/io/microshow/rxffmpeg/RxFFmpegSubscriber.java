// Stand-in for RxFFmpeg's RxFFmpegSubscriber: turns the Flowable's events into
// onProgress / onFinish / onError(String); a dispose while running ends in onCancel
// (reported by RxFFmpegInvoke's Flowable, since DisposableSubscriber.dispose() is final).
package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        String message = t.getMessage();
        onError(message == null ? t.toString() : message);
    }
}
