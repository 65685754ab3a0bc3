package com.android.misoundrecorder;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space for the recording: on external storage, or up to a file size limit when that is
 * lower.
 */
public class StorageMonitor {
    /** Returned when the free space can't be read. */
    public static final long UNKNOWN = -100000;

    private File limitedFile;
    private long sizeLimit = -1;
    private int bitRate;
    private int channels;

    /** False when external storage has no byte left; unknown space counts as free. */
    public static boolean hasFreeSpace() {
        long free = freeBytes();
        return free == UNKNOWN || free > 0;
    }

    private static long freeBytes() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return UNKNOWN;
        }
    }

    /** Forgets the size limit of the previous recording. */
    public void reset() {
        limitedFile = null;
        sizeLimit = -1;
    }

    /** The recording's bit rate in kbit/s and its channel count. */
    public void setRecordingParams(int bitRate, int channels) {
        this.bitRate = bitRate;
        this.channels = channels;
    }

    public void setFileSizeLimit(File file, long maxBytes) {
        limitedFile = file;
        sizeLimit = maxBytes;
    }

    /** Bytes that may still be written, or UNKNOWN. */
    public long getRemainingBytes() {
        long free = freeBytes();
        if (free == UNKNOWN || limitedFile == null || sizeLimit < 0) {
            return free;
        }
        return Math.min(free, Math.max(0, sizeLimit - limitedFile.length()));
    }
}
