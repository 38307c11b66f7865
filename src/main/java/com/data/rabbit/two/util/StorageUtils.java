package com.data.rabbit.two.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /**
     * Used space of a storage volume as a whole percent: volume 0 is the primary shared storage.
     * A volume that is missing or reports no size gives 0.
     */
    public static int getUsagePercent(Context context, int volume) {
        // One entry per storage volume; an entry is null when that volume isn't available.
        File[] dirs = context.getExternalFilesDirs(null);
        if (volume >= dirs.length || dirs[volume] == null) {
            return 0;
        }
        long total = dirs[volume].getTotalSpace();
        if (total <= 0) {
            return 0;
        }
        // Used is total minus usable: 64 GB total with 16 GB usable gives 75.
        return (int) Math.round((total - dirs[volume].getUsableSpace()) * 100.0 / total);
    }
}
