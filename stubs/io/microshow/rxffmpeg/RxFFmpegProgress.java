// Stand-in for RxFFmpeg's progress event: percent done (0-100) and encoded time in microseconds.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public final int progress;
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }

    @Override
    public String toString() {
        return "RxFFmpegProgress{progress=" + progress + ", progressTime=" + progressTime + "}";
    }
}
