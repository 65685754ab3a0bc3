package com.app.studio.voicerecord.utils;

import java.io.File;

/**
 * One entry of the recordings list: the file and a label.
 */
public class FileInfo {
    private File file;
    private final String label;
    private boolean checked;

    public FileInfo(File file, String label) {
        this.file = file;
        this.label = label;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isChecked() {
        return checked;
    }
}
