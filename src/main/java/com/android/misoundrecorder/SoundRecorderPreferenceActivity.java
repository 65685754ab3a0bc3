package com.android.misoundrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.studio.voicerecord.R;

import java.io.File;

/**
 * The settings screen (format, bit rate, sample rate, channels and an About entry), and the
 * readers of those settings for the recording screens.
 */
public class SoundRecorderPreferenceActivity extends PreferenceActivity {
    public static final String KEY_FORMAT = "pref_format";
    public static final String KEY_BIT_RATE = "pref_bit_rate";
    public static final String KEY_SAMPLE_RATE = "pref_sample_rate";
    public static final String KEY_CHANNELS = "pref_channels";
    public static final String FORMAT_OGG = "ogg";
    private static final String RECORD_FOLDER = "VoiceRecorder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /** Puts the defaults of the preference screen in place for every setting not yet chosen. */
    public static void readSettings(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    private static String read(Context context, String key, int defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, context.getString(defaultValue));
    }

    /** In Hz. */
    public static int getSampleRate(Context context) {
        return Integer.parseInt(read(context, KEY_SAMPLE_RATE, R.string.default_sample_rate));
    }

    /** 1 for mono, 2 for stereo. */
    public static int getChannelMode(Context context) {
        return Integer.parseInt(read(context, KEY_CHANNELS, R.string.default_channels));
    }

    /** In kbit/s. */
    public static int getBitRate(Context context) {
        return Integer.parseInt(read(context, KEY_BIT_RATE, R.string.default_bit_rate));
    }

    public static boolean isOggFormat(Context context) {
        return FORMAT_OGG.equals(read(context, KEY_FORMAT, R.string.default_format));
    }

    /** The folder on external storage that recordings go to. */
    public static String getRecordDirectory(Context context) {
        return new File(Environment.getExternalStorageDirectory(), RECORD_FOLDER).getAbsolutePath();
    }
}
