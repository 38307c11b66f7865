package com.data.rabbit.two.entity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * A video's bit rate in kb/s, read with ffprobe (of the same ffmpeg package that compresses);
 * 0 when the file can't be read.
 */
public class RxFFmpegMediaInfo {
    private final String path;
    private int bitRate;

    public RxFFmpegMediaInfo(String path) {
        this.path = path;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=bit_rate",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
            }
            if (process.waitFor() == 0 && line != null) {
                bitRate = (int) (Long.parseLong(line.trim()) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBitRate() {
        return bitRate;
    }

    public void print() {
        Log.i("RxFFmpegMediaInfo", path + " bitRate=" + bitRate + "kb/s");
    }
}
