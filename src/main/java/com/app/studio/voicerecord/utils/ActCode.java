package com.app.studio.voicerecord.utils;

/**
 * Codes and local broadcast names shared by the screens. The CODE_ values are the states that
 * MainActivity.updateUiForState draws; the COMMAND_ values travel from the recordings list's rows
 * to PlayerActivity.
 */
public final class ActCode {
    public static final int CODE_RECORD_INIT = 1;
    public static final int CODE_RECORDING = 2;
    public static final int CODE_RECORDING_STOP = 3;
    public static final int CODE_MEDIA_PLAYING = 4;
    public static final int CODE_MEDIA_STOPED = 5;
    public static final int CODE_MENU_DELETE_FILE = 6;
    public static final int CODE_FILE_PATH_CHANGED = 7;

    /** Commands of a row's long-press menu and option buttons, in the menu's order. */
    public static final int COMMAND_PLAY = 10;
    public static final int COMMAND_DELETE = 11;
    public static final int COMMAND_RENAME = 12;
    public static final int COMMAND_SEND = 13;

    /** A row command for PlayerActivity; the command code is the int extra EXTRA_COMMAND. */
    public static final String COMMAND_ACTION = "com.app.studio.voicerecord.COMMAND";
    public static final String EXTRA_COMMAND = "extra_command";

    /** The list's selection or playback changed: PlayerActivity redraws the list. */
    public static final String PLAYBACK_ACTION = "com.app.studio.voicerecord.PLAYBACK";
    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_FLAG = "extra_flag";
    public static final String SELECT_FILE = "select_file";

    /**
     * The recorder's current file was renamed (EXTRA_FILE_PATH holds the new path) or deleted
     * (an empty path).
     */
    public static final String recordingFileChangedAction = "com.app.studio.voicerecord.RECORDING_FILE_CHANGED";
    public static final String EXTRA_FILE_PATH = "extra_file_path";

    /** A recording was saved: an open recordings list reloads its files. */
    public static final String resetAction = "com.app.studio.voicerecord.RESET";

    private ActCode() {
    }
}
