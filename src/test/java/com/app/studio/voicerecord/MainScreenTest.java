/*
 * Tests the main screen's actions on the last recording. Before each test, recordOne launches
 * MainActivity and records 400 ms through the record button, keeping the generated name. So path
 * holds a file that exists, and the screen is in its after-recording state. Tests then click the
 * play, rename, delete, share, list, settings and store controls. They check the views, the file
 * on disk, the dialogs shown and the intents started.
 */
package com.app.studio.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The main screen's actions on the last recording. */
public class MainScreenTest extends AppTestCase {
    private MainActivity activity;
    /**
     * The file recordOne wrote; the rename and delete tests check that it exists or is gone.
     */
    private String path;

    @Before
    public void recordOne() throws Exception {
        activity = launch();
        path = recordThroughButton(activity, 400);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void playShowsSeekBarStopsAndEndRestoresIdle() {
        View play = activity.findViewById(R.id.btn_play);
        play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.progressBar_recorder_player));
        assertEquals("00:00", text(R.id.tv_recorder_start_time_play));
        // The host's player reports every file as 2500 ms, which shows as "00:02".
        assertEquals("00:02", text(R.id.tv_recorder_end_time_play));
        assertFalse(activity.findViewById(R.id.btn_record).isEnabled());

        SeekBar seekBar = activity.findViewById(R.id.progressBar_recorder_player);
        seekBar.setProgress(1200);
        // The seek happens when tracking stops: progress 1200 becomes position 1200 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(1200, activity.mediaPlayer.getCurrentPosition());

        // A second play click stops playback and hides the seek bar.
        play.performClick();
        assertFalse(activity.isPlaying);
        assertEquals(View.GONE, visibility(R.id.progressBar_recorder_player));

        // A record press that can't start leaves no released player behind, which Android's
        // player would refuse on the next progress update.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        setFreeBlocks(0);
        activity.findViewById(R.id.btn_record).performClick();
        // Space is restored before the looper runs, so only the click saw full storage; 1.1 s of
        // looper time then runs the pending updates.
        setFreeBlocks(100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(activity.mediaPlayer);

        play.performClick();
        // 3 s exceeds the reported 2.5 s, so playback completes and the screen returns to idle
        // with the record button enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(activity.mediaPlayer);
        assertFalse(activity.isPlaying);
        assertTrue(activity.findViewById(R.id.btn_record).isEnabled());
        assertEquals(View.GONE, visibility(R.id.progressBar_recorder_player));

        mainScreen.pause().stop().destroy();
        Handler progress = ReflectionHelpers.getField(activity, "uiHandler");
        // After destroy, no progress update is left queued on the screen's uiHandler.
        assertFalse(progress.hasCallbacks(activity.progressUpdater));
    }

    @Test
    public void renameIgnoresEmptyWarnsOnExistingAndRenames() throws Exception {
        // A file named taken.mp3 is created so that this name is already in use.
        assertTrue(new File(recordDirectory(), "taken.mp3").createNewFile());
        activity.findViewById(R.id.img_bar_rename).performClick();
        Dialog dialog = latestDialog();

        // An empty name leaves the dialog open and the file in place.
        rename(dialog, "");
        assertTrue(dialog.isShowing());
        assertTrue(new File(path).exists());

        // An existing name shows a warning alert and also leaves the dialog open.
        rename(dialog, "taken");
        assertTrue(dialog.isShowing());
        assertEquals("A file with this name already exists.", shadowOf(latestAlert()).getMessage().toString());
        assertTrue(new File(path).exists());

        rename(dialog, "interview");
        assertFalse(dialog.isShowing());
        String renamed = new File(recordDirectory(), "interview.mp3").getAbsolutePath();
        assertTrue(new File(renamed).exists());
        assertFalse(new File(path).exists());
        // A valid name closes the dialog, moves the file and shows its new absolute path as the
        // status.
        assertEquals(renamed, text(R.id.recoder_status));
    }

    @Test
    public void deleteAsksNoKeepsYesRemovesAndResets() {
        activity.findViewById(R.id.img_bar_del).performClick();
        AlertDialog confirm = latestAlert();
        // No closes the confirmation and keeps the file.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertTrue(new File(path).exists());

        activity.findViewById(R.id.img_bar_del).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(path).exists());
        // Yes deletes the file and resets the screen: the timer shows "00:00", play is disabled
        // and the delete icon is gone.
        assertEquals("00:00", text(R.id.recoder_timer));
        assertFalse(activity.findViewById(R.id.btn_play).isEnabled());
        assertEquals(View.GONE, visibility(R.id.img_bar_del));
    }

    @Test
    public void shareStartsChooserWithTheFile() {
        activity.findViewById(R.id.img_bar_share).performClick();
        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mpeg", send.getType());
        assertEquals("file://" + path, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void shareWithoutFileWarnsAndOkCloses() {
        // With no current file, share warns instead of starting an activity.
        RecorderService.clearCurrentFilePath(activity);
        activity.findViewById(R.id.img_bar_share).performClick();
        AlertDialog warning = latestAlert();
        assertEquals("No file was selected!", shadowOf(warning).getMessage().toString());
        assertNull(nextStartedActivity(activity));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(warning.isShowing());
    }

    @Test
    public void listButtonOpensPlayerAndStopsPlayback() {
        activity.findViewById(R.id.btn_play).performClick();
        // The list button opens PlayerActivity and stops the playback started just before.
        activity.findViewById(R.id.btn_play_list).performClick();
        assertEquals(PlayerActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        assertFalse(activity.isPlaying);
    }

    @Test
    public void settingsIconOpensSettings() {
        activity.findViewById(R.id.img_bar_settings).performClick();
        assertEquals(SoundRecorderPreferenceActivity.class.getName(),
                nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void moreAppsOpensStoreWithoutInterstitial() {
        activity.findViewById(R.id.img_bar_xface).performClick();
        Intent store = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened through a market: URI with ACTION_VIEW.
        assertEquals("market", store.getData().getScheme());
    }
}
