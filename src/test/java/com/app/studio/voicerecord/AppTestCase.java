package com.app.studio.voicerecord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.adapter.RecordingListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The host of every test: mounted external storage with free space, and a microphone that
 * delivers a tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    private ServiceController<RecorderService> service;
    /** The lifecycle of the main screen that launch() opened last. */
    protected ActivityController<MainActivity> mainScreen;
    /** Seconds of tone the microphone holds for each recording; after them, reads bring nothing. */
    protected double microphoneSeconds = Double.MAX_VALUE;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeBlocks(100000);
        // The host's player takes every file for 2.5 s of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        // Robolectric asks for the source on every read: one tone, and one clock, a recording.
        Map<AudioRecord, ToneSource> sources = new HashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record,
                r -> new ToneSource(r, microphoneSeconds)));
    }

    @After
    public void tearDownHost() {
        new Recorder(app).stopRecording();
        idle();
        if (MainActivity.refreshTimer != null) {
            MainActivity.refreshTimer.cancel();
        }
        RecorderService.recordState = RecorderService.STATE_STOPPED;
        RecorderService.isPaused = false;
        RecorderService.elapsedTime = 0;
        RecorderService.setCurrentFilePath(null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RecordingListAdapter.class, "playing", false);
    }

    /** Free space on external storage, in blocks of ShadowStatFs.BLOCK_SIZE bytes. */
    protected static void setFreeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, blocks, blocks);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the microphone run for the given time, then runs what it posted. */
    protected static void record(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** Records through the record button, stops, keeps the name; returns the file's path. */
    protected static String recordThroughButton(MainActivity main, long millis) throws InterruptedException {
        main.findViewById(R.id.btn_record).performClick();
        record(millis);
        main.findViewById(R.id.btn_record).performClick();
        idle();
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        return RecorderService.getCurrentFilePath();
    }

    /** Lays a view out on a 1080 x 1920 screen, so that lists make their rows. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainScreen.get();
    }

    /** Runs the service start that the screen asked for, as the system would. */
    protected RecorderService startRequestedService() {
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(RecorderService.class, started).create().startCommand(0, 1);
        return service.get();
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types a name into the rename dialog and presses OK. */
    protected static void rename(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    protected static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Asserts that a file holds about the given seconds of audio: a little less for the last
     * partial read, some more for the time the test itself takes between its steps.
     */
    protected static void assertRecordedSeconds(double seconds, double actual) {
        assertTrue(actual + " s for " + seconds + " s", actual > seconds - 0.15 && actual < seconds + 0.8);
    }

    /** A 440 Hz tone, delivered in step with the clock, as a real microphone would. */
    static final class ToneSource implements ShadowAudioRecord.AudioRecordSource {
        private final int sampleRate;
        private final int channels;
        private final long startNanos = System.nanoTime();
        private final long end;
        private long sample;

        ToneSource(AudioRecord record, double seconds) {
            sampleRate = record.getSampleRate();
            channels = record.getChannelCount();
            end = (long) (seconds * sampleRate);
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            size = (int) Math.min(size / channels, end - sample) * channels;
            for (int i = 0; i < size; i += channels) {
                short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / sampleRate));
                for (int c = 0; c < channels && i + c < size; c++) {
                    data[offset + i + c] = value;
                }
            }
            try {
                long due = startNanos + sample * 1_000_000_000L / sampleRate - System.nanoTime();
                Thread.sleep(size == 0 ? 10 : Math.max(0, due / 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    static File recordDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "VoiceRecorder");
    }
}
