package com.app.studio.voicerecord;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The host of every test: mounted external storage with free space, and a microphone that
 * delivers a tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    private ServiceController<RecorderService> service;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeBlocks(100000);
        ShadowAudioRecord.setSourceProvider(ToneSource::new);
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
        RecorderService.a((String) null);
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

    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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

    /** A 440 Hz tone, delivered no faster than a real microphone would. */
    static final class ToneSource implements ShadowAudioRecord.AudioRecordSource {
        private final int sampleRate;
        private final int channels;
        private long sample;

        ToneSource(AudioRecord record) {
            sampleRate = record.getSampleRate();
            channels = record.getChannelCount();
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i += channels) {
                short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / sampleRate));
                for (int c = 0; c < channels && i + c < size; c++) {
                    data[offset + i + c] = value;
                }
            }
            try {
                Thread.sleep(size / channels * 1000L / sampleRate);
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
