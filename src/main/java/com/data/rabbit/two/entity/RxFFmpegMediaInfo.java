package com.data.rabbit.two.entity;

import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * A video's bit rate in kb/s, read from RxFFmpeg's media information (its "bit_rate=" line, in
 * bits per second); 0 when the file can't be read.
 */
public class RxFFmpegMediaInfo {
    private final String path;
    private int bitRate;

    public RxFFmpegMediaInfo(String path) {
        this.path = path;
        // The work is done in the constructor. When RxFFmpeg returns no info, bitRate stays 0.
        String info = RxFFmpegInvoke.getInstance().getMediaInfo(path);
        if (info == null) {
            return;
        }
        // Every "bit_rate=" line is parsed, so the last one found wins.
        for (String line : info.split("\n")) {
            if (line.startsWith("bit_rate=")) {
                try {
                    // Bits per second to kb/s: 2500000 gives 2500. Parsing as long accepts rates
                    // beyond int range before the division.
                    bitRate = (int) (Long.parseLong(line.substring("bit_rate=".length()).trim()) / 1000);
                } catch (NumberFormatException e) {
                    // "N/A" when the rate is unknown
                }
            }
        }
    }

    public int getBitRate() {
        return bitRate;
    }

    public void print() {
        Log.i("RxFFmpegMediaInfo", path + " bitRate=" + bitRate + "kb/s");
    }
}
