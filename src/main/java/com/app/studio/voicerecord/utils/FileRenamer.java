package com.app.studio.voicerecord.utils;

import java.io.File;
import java.util.Locale;

/**
 * Timer text and file renames for the recording screens.
 */
public final class FileRenamer {
    private FileRenamer() {
    }

    /**
     * Seconds as "mm:ss", e.g. 125 gives "02:05". Minutes go on counting past 59.
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Renames dir + oldName to dir + newName, where both names start with the separator, as in
     * "/memo.mp3". Returns whether the file was renamed.
     */
    public static boolean renameFile(String dir, String oldName, String newName) {
        return new File(dir + oldName).renameTo(new File(dir + newName));
    }
}
