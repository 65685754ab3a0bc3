/*
 * Drives recording from the main screen in AppTestCase's host, where the microphone delivers a
 * tone in real time and each test sets the free storage space. Each test launches MainActivity and
 * clicks the record or pause button. It then lets record() sleep while audio arrives and runs what
 * was posted on the main looper. It checks the screen's texts, RecorderService's static state,
 * notifications and dialogs. Where audio matters, the written file is decoded with AudioFiles and
 * its length is compared with the time actually recorded.
 */
package com.app.studio.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** Recording from the main screen's record and pause buttons. */
public class MainRecordingTest extends AppTestCase {

    /**
     * Reads the text of the view with this id; the id must name a TextView, or the cast throws.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void recordsMp3WithTimerMeterRemainingTimeAndNotification() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_record).performClick();
        idle();

        String path = text(activity, R.id.recoder_status);
        // The file name is a four-digit field and five two-digit fields joined by underscores,
        // with an .mp3 extension, inside recordDirectory().
        assertTrue(path, path.matches(recordDirectory().getAbsolutePath()
                + "/\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp3"));
        assertEquals("Recording", text(activity, R.id.tv_player_title));
        assertTrue(RecorderService.isRecording());
        // The click only requests the service start; this runs it as the system would before
        // notification 62343238 is looked up.
        startRequestedService();
        assertNotNull(shadowOf(notifications()).getNotification(62343238));

        // After 2.3 s the timer shows whole seconds only, so "00:02".
        record(2300);
        assertEquals("00:02", text(activity, R.id.recoder_timer));
        assertTrue(activity.levelDrawable.getLevel() > 0);
        // 400000 KB free at 128 kbit/s (16 KB/s): 25000 s.
        assertEquals("Remaining: 6:56:40", text(activity, R.id.recoder_remain));

        activity.findViewById(R.id.btn_record).performClick();
        idle();
        assertFalse(RecorderService.isRecording());
        assertNull(shadowOf(notifications()).getNotification(62343238));
        // The decoder must find 16000 Hz mono, and the accepted length for 2.3 s runs from 2.15 s
        // to 3.1 s.
        assertRecordedSeconds(2.3, AudioFiles.mp3Seconds(new File(path), 16000, 1));
    }

    @Test
    public void stopOpensRenameDialogPrefilledAndOkRenames() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_record).performClick();
        record(300);
        // Read before the stop, since the rename afterwards moves the file away from this path.
        String path = RecorderService.getCurrentFilePath();
        activity.findViewById(R.id.btn_record).performClick();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_bar_rename).getVisibility());
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is prefilled with the name minus ".mp3"; a file "memo.mp3" would prefill
        // "memo".
        String base = new File(path).getName().replace(".mp3", "");
        assertEquals(base, ((EditText) dialog.findViewById(R.id.edt_file_name)).getText().toString());
        // OK renames within recordDirectory() and appends the .mp3 extension, leaving nothing at
        // the old path.
        rename(dialog, "meeting");
        assertTrue(new File(recordDirectory(), "meeting.mp3").exists());
        assertFalse(new File(path).exists());
    }

    @Test
    public void pauseBlinksHaltsTimerAndSkipsAudio() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_record).performClick();
        record(1000);
        View pause = activity.findViewById(R.id.btn_pause_record);
        pause.performClick();
        idle();
        // Pausing sets the title to "Stop" and starts an animation on the pause button.
        assertEquals("Stop", text(activity, R.id.tv_player_title));
        assertNotNull(pause.getAnimation());
        String halted = text(activity, R.id.recoder_timer);
        record(1500);
        assertEquals(halted, text(activity, R.id.recoder_timer));

        pause.performClick();
        record(1000);
        // A second click resumes: the animation is cleared and the title goes back to "Recording".
        assertNull(pause.getAnimation());
        assertEquals("Recording", text(activity, R.id.tv_player_title));
        String path = RecorderService.getCurrentFilePath();
        activity.findViewById(R.id.btn_record).performClick();
        idle();
        // One second before the pause and one after make 2.0 s, with 1.85 s to 2.8 s accepted, so
        // a file that kept the 1.5 s of pause (3.5 s) would fail.
        assertRecordedSeconds(2.0, AudioFiles.mp3Seconds(new File(path), 16000, 1));
    }

    @Test
    public void minuteResyncReleasesThePlayerItReplaces() throws Exception {
        MainActivity activity = launch();
        // The record click after a kept recording starts another one; its duration player is
        // captured before the 60th tick.
        recordThroughButton(activity, 300);
        activity.findViewById(R.id.btn_record).performClick();
        MediaPlayer previous = activity.durationPlayer;
        // The next tick is the 60th, whose count a new player reads from the file.
        RecorderService.elapsedTime = 59;
        // 1.1 s covers one tick; END is the shadow player's state after release(), so the replaced
        // player must have been released.
        record(1100);
        assertNotSame(previous, activity.durationPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
    }

    @Test
    public void ringingCallPausesAndIdleResumes() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_record).performClick();
        idle();
        startRequestedService();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // setCallState notifies the TelephonyManager's registered listeners; the idle then runs
        // what they posted on the main looper.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(RecorderService.isPaused);
        assertEquals("Stop", text(activity, R.id.tv_player_title));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(RecorderService.isPaused);
        assertEquals("Recording", text(activity, R.id.tv_player_title));
    }

    @Test
    public void noSpaceLeftStopsRecordingWithWarning() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_record).performClick();
        record(300);
        // Storage drops to one block while recording; the recording then gets more than a second
        // to stop on its own.
        setFreeBlocks(1);
        record(1100);
        assertFalse(RecorderService.isRecording());
        assertEquals("The storage is full.", shadowOf(latestAlert()).getMessage().toString());
        // The stop keeps the partly written file and opens exactly one rename dialog, which its
        // cancel button closes.
        assertTrue(new File(RecorderService.getCurrentFilePath()).exists());
        assertEquals(1, renameDialogsShowing().size());
        renameDialogsShowing().get(0).findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, renameDialogsShowing().size());
    }

    /**
     * Dialogs still showing that contain R.id.btn_cancel, the rename dialog's cancel button as
     * recordThroughButton uses it.
     */
    private static List<Dialog> renameDialogsShowing() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.btn_cancel) != null).collect(Collectors.toList());
    }

    @Test
    public void unmountedOrFullStorageWarnsAndStartsNothing() {
        MainActivity activity = launch();
        // Unmounted storage is checked first; the second attempt is mounted but has zero free
        // blocks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.btn_record).performClick();
        idle();
        assertFalse(RecorderService.isRecording());
        assertEquals("Please insert an SD card.", shadowOf(latestAlert()).getMessage().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeBlocks(0);
        activity.findViewById(R.id.btn_record).performClick();
        idle();
        assertFalse(RecorderService.isRecording());
        assertEquals("The storage is full.", shadowOf(latestAlert()).getMessage().toString());
        // Passes when the directory is missing or empty: neither refused start left a file.
        assertFalse(recordDirectory().exists() && recordDirectory().list().length > 0);
    }

    /** A StatFs that fails the way Android's does for a path it can't read. */
    @Implements(StatFs.class)
    public static class UnreadableStatFs {
        /**
         * Every StatFs construction throws, whatever the path.
         */
        @Implementation
        protected void __constructor__(String path) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
    }

    @Test
    @Config(shadows = UnreadableStatFs.class)
    public void remainingTimeUnknownWhenFreeSpaceUnreadable() {
        MainActivity activity = launch();
        assertEquals("Remaining: Unknown", text(activity, R.id.recoder_remain));
    }

    @Test
    public void recordsOggOpusWhenSettingSaysSo() throws Exception {
        // pref_format "ogg" selects Ogg Opus; the setting is committed before launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_format", "ogg").commit();
        // 1.5 s is 75 packets of 20 ms: the last page is full when the recording ends.
        microphoneSeconds = 1.5;
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_record).performClick();
        // Two seconds outlast the 1.5 s of tone, so the last reads bring nothing and the file
        // holds only the tone.
        record(2000);
        String path = RecorderService.getCurrentFilePath();
        assertTrue(path, path.endsWith(".ogg"));
        activity.findViewById(R.id.btn_record).performClick();
        idle();
        // Besides the length, oggOpusSeconds checks the end-of-stream flag on the last packet and
        // the granule positions.
        assertRecordedSeconds(1.5, AudioFiles.oggOpusSeconds(new File(path), 16000, 1));
    }

    @Test
    public void backKeepsRecordingAndRecreatedScreenShowsAndStopsIt() throws Exception {
        MainActivity first = launch();
        first.findViewById(R.id.btn_record).performClick();
        record(300);
        // Back while recording does not finish the screen; it starts an intent whose first
        // category is HOME.
        first.onBackPressed();
        assertFalse(first.isFinishing());
        assertEquals("android.intent.category.HOME",
                nextStartedActivity(first).getCategories().iterator().next());

        MainActivity second = launch();
        String path = RecorderService.getCurrentFilePath();
        assertEquals(path, text(second, R.id.recoder_status));
        assertEquals("Recording", text(second, R.id.tv_player_title));
        record(1500);
        // Zero-padded "mm:ss" texts sort like their values, so "00:02" >= "00:01" holds as a
        // string comparison.
        assertTrue(text(second, R.id.recoder_timer).compareTo("00:01") >= 0);
        second.findViewById(R.id.btn_record).performClick();
        idle();
        assertFalse(RecorderService.isRecording());
        // 0.3 s before the back press and 1.5 s after make more than 1.0 s.
        assertTrue(AudioFiles.mp3Seconds(new File(path), 16000, 1) > 1.0);

        latestDialog().findViewById(R.id.btn_cancel).performClick();
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
