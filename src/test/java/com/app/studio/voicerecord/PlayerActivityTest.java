/*
 * Drives the recordings list through the main screen's list button under Robolectric. Each test
 * starts from one recording made with the record button, plus a 3000-byte older.mp3 and an
 * extension-less file in an old subfolder. It then opens the list and checks rows, selection,
 * playback, dialogs and started intents. Helpers find rows by their shown name, read the adapter's
 * selected file, reach the bottom bar's buttons apart from the rows' buttons with the same ids,
 * and read the adapter's private player by reflection. Rows exist only after a layout pass, so the
 * list is laid out again after each change before rows are looked up.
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
import android.content.SharedPreferences;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.utils.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The recordings list opened from the main screen's list button. */
public class PlayerActivityTest extends AppTestCase {
    private MainActivity main;
    private String recorded;
    private File older;

    @Before
    public void recordAndPlaceFiles() throws Exception {
        main = launch();
        recorded = recordThroughButton(main, 300);
        File folder = new File(recordDirectory(), "old");
        folder.mkdirs();
        older = new File(folder, "older.mp3");
        try (FileOutputStream out = new FileOutputStream(older)) {
            // 3000 zero bytes give the size that the row is expected to show as 3KB.
            out.write(new byte[3000]);
        }
        // The file without an extension is not listed, which is why the list counts 2 rows and not
        // 3.
        assertTrue(new File(folder, "no_extension").createNewFile());
        // Robolectric's retriever reports 65000 ms for this path, which the row shows as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(older.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    /**
     * Builds a fresh activity each call from the intent the main screen started, so the list gets
     * the same extras as it would in the app.
     */
    private PlayerActivity openList() {
        main.findViewById(R.id.btn_play_list).performClick();
        Intent intent = nextStartedActivity(main);
        PlayerActivity list = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Without a layout pass the ListView has no child rows for row() to find.
        layout(list.findViewById(R.id.list_file));
        return list;
    }

    /**
     * Searches only the laid-out children, so a row that is not on screen raises AssertionError
     * just as a missing one does.
     */
    private static View row(PlayerActivity list, String name) {
        ListView view = list.findViewById(R.id.list_file);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String selectedPath(PlayerActivity list) {
        // The adapter's selected position indexes its own file list, so the path reflects the
        // adapter's order rather than the file system's.
        return ((FileInfo) list.fileAdapter.getFiles().get(list.fileAdapter.getSelectedPosition())).getFile().getPath();
    }

    /** A button of the bar below the list (the rows have buttons with the same ids). */
    private static View bottom(PlayerActivity list, int id) {
        return list.findViewById(R.id.rl_bottom_body).findViewById(id);
    }

    private static MediaPlayer player(PlayerActivity list) {
        // Read again on every call because the adapter clears the field: it is null after a stop
        // or after playback ends.
        return ReflectionHelpers.getField(list.fileAdapter, "mediaPlayer");
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** How many subfolders the listing walks (last entry first) before the file at path. */
    private static int foldersWalkedBefore(String path) {
        File[] entries = recordDirectory().listFiles();
        int folders = 0;
        for (int i = entries.length - 1; !entries[i].getPath().equals(path); i--) {
            if (entries[i].isDirectory()) folders++;
        }
        return folders;
    }

    @Test
    public void listsEveryFileWithDetailsAndPreselectsCurrent() throws Exception {
        PlayerActivity list = openList();
        // The two rows are the recording and older.mp3.
        assertEquals(2, list.fileAdapter.getCount());
        assertEquals(recorded, selectedPath(list));
        View row = row(list, "older.mp3");
        assertEquals("3KB", ((TextView) row.findViewById(R.id.tv_kb)).getText().toString());
        assertEquals("01:05", ((TextView) row.findViewById(R.id.tv_total_time)).getText().toString());
        // java.sql.Date.toString gives the year-month-day form of the modification time, which the
        // date column must match.
        assertEquals(new java.sql.Date(older.lastModified()).toString(),
                ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(bottom(list, R.id.btn_player_delete).isEnabled());

        // The listing's order is the file system's: folders are added until two are walked
        // before the recording, so that files are counted ahead of it across subfolders.
        int added = 0;
        // Each pass adds a folder holding lecture.mp3 and deeper/interview.ogg, two more listed
        // files; the cap of 100 ends the loop if the order never puts two folders ahead.
        while (added < 100 && foldersWalkedBefore(recorded) < 2) {
            File folder = new File(recordDirectory(), "archive" + added++);
            assertTrue(new File(folder, "deeper").mkdirs());
            assertTrue(new File(folder, "lecture.mp3").createNewFile());
            assertTrue(new File(folder, "deeper/interview.ogg").createNewFile());
        }
        list = openList();
        // Example: with two folders added, 2 + 2 * 2 = 6 rows, so nested files at both depths are
        // listed.
        assertEquals(2 + 2 * added, list.fileAdapter.getCount());
        // Preselection must still land on the recording while files from subfolders are counted
        // ahead of it.
        assertEquals(recorded, selectedPath(list));
        // Send on the bottom bar starts a chooser; the intent it wraps carries the selected file's
        // URI as its stream.
        bottom(list, R.id.btn_player_send).performClick();
        Intent send = nextStartedActivity(list).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + recorded, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void emptyListDisablesButtons() {
        // Emptying old and deleting the recording leaves only the empty old folder, which gives no
        // row.
        for (File f : new File(recordDirectory(), "old").listFiles()) f.delete();
        new File(recorded).delete();
        PlayerActivity list = openList();
        assertEquals(0, list.fileAdapter.getCount());
        // With nothing selected, all three bottom buttons are disabled.
        assertFalse(bottom(list, R.id.btn_player_delete).isEnabled());
        assertFalse(bottom(list, R.id.btn_player_edit).isEnabled());
        assertFalse(bottom(list, R.id.btn_player_send).isEnabled());
    }

    @Test
    public void tapMovesHighlightAndShowsRowButtons() {
        PlayerActivity list = openList();
        row(list, "older.mp3").performClick();
        // idle runs the posted click handling before the selection is read.
        idle();
        assertEquals(older.getPath(), selectedPath(list));
        // The rows are laid out again so they rebind, and only the newly selected row shows its
        // options.
        layout(list.findViewById(R.id.list_file));
        assertEquals(View.VISIBLE, row(list, "older.mp3").findViewById(R.id.layout_row_option).getVisibility());
        assertEquals(View.GONE, row(list, new File(recorded).getName()).findViewById(R.id.layout_row_option).getVisibility());
    }

    @Test
    public void rowPlayButtonPlaysStopsAndResetsAtEnd() {
        PlayerActivity list = openList();
        View play = row(list, "older.mp3").findViewById(R.id.btn_listview_play);
        // The row's own button starts playback and swaps its background to the stop drawable.
        play.performClick();
        assertTrue(player(list).isPlaying());
        assertEquals(R.drawable.play_stop, shadowOf(play.getBackground()).getCreatedFromResId());
        // 1100 ms of main-looper time lets the progress update run, so the elapsed time reads
        // 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView elapsed = row(list, "older.mp3").findViewById(R.id.tv_player_start_time_play);
        assertEquals("00:01", elapsed.getText().toString());

        // A second click stops and releases the player, and the field becomes null.
        play.performClick();
        assertNull(player(list));
        assertEquals(R.drawable.player_play_state, shadowOf(play.getBackground()).getCreatedFromResId());

        play.performClick();
        // After 3000 ms of looper time, playback has ended on its own and the adapter has reset
        // the player and button as on a manual stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(player(list));
        assertEquals(R.drawable.player_play_state, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void longPressMenuPlaysInOutsidePlayerAndSends() {
        PlayerActivity list = openList();
        row(list, "older.mp3").performLongClick();
        AlertDialog menu = latestAlert();
        // The menu has four items: item 0 opens an outside player and item 3 sends, as used below.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        idle();
        Intent view = nextStartedActivity(list);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals(older.getPath(), view.getData().getPath());

        // The menu is opened again because choosing an item closed it.
        row(list, "older.mp3").performLongClick();
        shadowOf(latestAlert()).clickOnItem(3);
        idle();
        Intent chooser = nextStartedActivity(list);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + older.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void rowButtonsAndMenuReachDeleteAndRename() {
        PlayerActivity list = openList();
        row(list, "older.mp3").performClick();
        layout(list.findViewById(R.id.list_file));
        // The row's own delete button acts on that row, and the confirmation ends with its path.
        row(list, "older.mp3").findViewById(R.id.btn_player_delete).performClick();
        idle();
        AlertDialog confirm = latestAlert();
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("/old/older.mp3"));
        // Pressing negative keeps the file, so the next row buttons can still act on it.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);

        row(list, "older.mp3").findViewById(R.id.btn_player_edit).performClick();
        idle();
        assertTrue(latestDialog().isShowing());
        latestDialog().findViewById(R.id.btn_cancel).performClick();

        row(list, "older.mp3").findViewById(R.id.btn_player_send).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity(list).getAction());

        row(list, "older.mp3").performLongClick();
        // Menu item 1 leads to the same delete confirmation, and positive removes the file.
        shadowOf(latestAlert()).clickOnItem(1);
        idle();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(older.exists());
    }

    @Test
    public void deleteRemovesFileKeepsSelectionInRangeAndResetsMainScreen() {
        PlayerActivity list = openList();
        // Selecting position 1 tests the clamp: once the last of two rows is removed, the
        // selection must fall back to 0.
        list.fileAdapter.setSelectedPosition(1);
        String second = selectedPath(list);
        bottom(list, R.id.btn_player_delete).performClick();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(second).exists());
        assertEquals(1, list.fileAdapter.getCount());
        assertEquals(0, list.fileAdapter.getSelectedPosition());

        // Which file comes second depends on file-system order, so the recording is deleted in a
        // second pass only if the first pass left it.
        if (!second.equals(recorded)) {
            bottom(list, R.id.btn_player_delete).performClick();
            press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        }
        assertFalse(new File(recorded).exists());
        // Deleting the file the recorder service last made clears its current path and resets the
        // main screen's timer and delete icon.
        assertNull(RecorderService.getCurrentFilePath());
        assertEquals("00:00", ((TextView) main.findViewById(R.id.recoder_timer)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.img_bar_del).getVisibility());
    }

    @Test
    public void deleteAndRenameRefusedWhileRecordingThatFile() throws Exception {
        // A new recording is started and left running, so its file is the service's current one.
        main.findViewById(R.id.btn_record).performClick();
        record(200);
        PlayerActivity list = openList();
        // The list preselects the file that is being recorded.
        assertEquals(RecorderService.getCurrentFilePath(), selectedPath(list));
        bottom(list, R.id.btn_player_delete).performClick();
        assertEquals("This file is being recorded and can't be deleted.",
                shadowOf(latestAlert()).getMessage().toString());
        bottom(list, R.id.btn_player_edit).performClick();
        assertEquals("This file is being recorded and can't be renamed.",
                shadowOf(latestAlert()).getMessage().toString());
        assertTrue(new File(RecorderService.getCurrentFilePath()).exists());
    }

    @Test
    public void renameShowsNewNameAndMainScreenFollows() throws Exception {
        // An existing taken.mp3 in the record folder makes the first rename clash.
        assertTrue(new File(recordDirectory(), "taken.mp3").createNewFile());
        PlayerActivity list = openList();
        bottom(list, R.id.btn_player_edit).performClick();
        Dialog dialog = latestDialog();
        rename(dialog, "taken");
        // On a clash, the rename dialog stays open behind the alert.
        assertTrue(dialog.isShowing());
        assertEquals("A file with this name already exists.", shadowOf(latestAlert()).getMessage().toString());

        rename(dialog, "lecture");
        String renamed = new File(recordDirectory(), "lecture.mp3").getPath();
        assertTrue(new File(renamed).exists());
        // The new path reaches the adapter's selection, the service's current path and the main
        // screen's status text.
        assertEquals(renamed, selectedPath(list));
        assertEquals(renamed, RecorderService.getCurrentFilePath());
        assertEquals(renamed, ((TextView) main.findViewById(R.id.recoder_status)).getText().toString());
    }

    @Test
    public void backIconLeavesAndStopsPlayback() {
        PlayerActivity list = openList();
        row(list, "older.mp3").findViewById(R.id.btn_listview_play).performClick();
        // On this screen, img_bar_settings is the back icon.
        list.findViewById(R.id.img_bar_settings).performClick();
        assertTrue(list.isFinishing());
        assertNull(player(list));
        Handler progress = ReflectionHelpers.getField(list.fileAdapter, "handler");
        // Leaving also removes the pending progress runnable, so no progress update runs after the
        // screen has finished.
        assertFalse(progress.hasCallbacks(ReflectionHelpers.getField(list.fileAdapter, "progressRunnable")));
    }

    @Test
    public void giftOpensStore() {
        PlayerActivity list = openList();
        list.findViewById(R.id.img_bar_gift).performClick();
        assertEquals("market", nextStartedActivity(list).getData().getScheme());
    }

    @Test
    public void ratingPromptComesOnceOnFourthOpening() {
        // Three openings come before the one that shows the prompt.
        for (int i = 1; i <= 3; i++) {
            openList();
        }
        // Clears earlier alerts so latestAlert only sees what the fourth opening shows.
        ShadowAlertDialog.reset();
        openList();
        assertEquals("Rate Voice Recorder", shadowOf(latestAlert()).getMessage().toString());
        ShadowAlertDialog.reset();
        openList();
        assertNull(latestAlert());
        SharedPreferences prefs = app.getSharedPreferences("PRE_SHARING_CLICKED_MORE_APP", Context.MODE_PRIVATE);
        // The opening counter lives in shared preferences, so it carries across activity
        // instances; it reads 6 after the five openings here.
        assertEquals(6, prefs.getInt("PRE_SHARING_COUNT_RECORD", 0));
    }

    @Test
    public void listReloadsWhenRecordingEnds() throws Exception {
        PlayerActivity list = openList();
        assertEquals(2, list.fileAdapter.getCount());
        // A rotated list is made anew without finish(): only the new one follows.
        ActivityController<PlayerActivity> rotated = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity gone = rotated.get();
        rotated.recreate();
        Thread.sleep(1000); // recordings started in the same second share a name
        recordThroughButton(main, 300);
        // The end of a recording reloads both live lists.
        assertEquals(3, list.fileAdapter.getCount());
        assertEquals(3, rotated.get().fileAdapter.getCount());
        // The instance that recreate replaced keeps its old count.
        assertEquals(2, gone.fileAdapter.getCount());
    }
}
