/*
 * Lists the files found recursively under a record directory, one row per file showing name,
 * duration, date and size, and plays a chosen file inline through one MediaPlayer held by the
 * adapter. Selection lives in selectedPosition plus the static selectedRow and firstRow views.
 * Taps, long presses and the play button update these by the same steps and then broadcast
 * SELECT_FILE locally. The delete, rename and send buttons and the long-press menu don't touch
 * files here; they broadcast command codes with LocalBroadcastManager. Starting playback binds the
 * adapter's seekBar, startTimeView and playButton fields to the tapped row, and a Handler loop in
 * updateProgress refreshes them each second.
 */
package com.app.studio.voicerecord.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.R;
import com.app.studio.voicerecord.utils.ActCode;
import com.app.studio.voicerecord.utils.FileInfo;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RecordingListAdapter extends ArrayAdapter<FileInfo> {
    /**
     * Static, so every adapter instance shares it. A successful start sets it, and stopPlayer, the
     * stop branch of the play toggle and completion clear it. PlayToggleListener reads it to
     * choose between starting and stopping.
     */
    static boolean playing = false;
    TextView startTimeView;
    SeekBar seekBar;
    ImageButton playButton;
    /**
     * Row view currently tinted as selected, kept so that the next selection can reset its
     * background. Static like firstRow, so it isn't tied to one adapter.
     */
    static RelativeLayout selectedRow;
    /**
     * The view bound to position 0 at its latest bind. Because selectedPosition starts at 0 that
     * row can start highlighted, so choosing any other position clears it.
     */
    static RelativeLayout firstRow;
    /**
     * Index into files of the highlighted row. It stays 0 unless loadFiles matches the current
     * recording, or a click, long click or setSelectedPosition moves it.
     */
    int selectedPosition = 0;
    List<FileInfo> files = new ArrayList<>();
    Context context;
    MediaPlayer mediaPlayer;
    private File directory;
    /**
     * Read once when the adapter is built; loadFiles compares it, ignoring case, with each file
     * path to preselect that recording.
     */
    private String currentPath = RecorderService.getCurrentFilePath();
    private Activity activity;
    private boolean firstLoad = true;
    private String timeFormat = "%02d:%02d:%02d";
    private int pendingSeek = 0;
    /**
     * Last playback position in milliseconds, as returned by getCurrentPosition.
     */
    private int currentSecond = 0;
    /**
     * Bound to the looper of the thread that builds the adapter; progressRunnable is posted to it
     * every second.
     */
    private Handler handler = new Handler();
    Runnable progressRunnable = new ProgressUpdater();
    FileInfo playingFile = null;
    boolean foundCurrent = false;
    /**
     * Running counter for loadFiles that spans the recursion, so it equals the next file's index
     * in the flattened list.
     */
    int fileIndex = 0;

    /**
     * Super gets no backing list, so getCount and getView read files directly. If loading throws,
     * for example when listFiles returns null, the error is logged and files keeps its empty list.
     */
    public RecordingListAdapter(Activity activity, Context context, File dir, MediaPlayer mediaPlayer) {
        super(activity, R.layout.row_player_layout);
        this.context = context;
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.directory = dir;

        try {
            this.files = this.loadFiles(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's duration as mm:ss, or hh:mm:ss from an hour on. Returns "" when the metadata
     * can't be read or parsed. Example: 3725000 ms gives "01:02:05" and 125000 ms gives "02:05".
     */
    private static String formatDuration(String path) {
        String str = "";
        try {
            // Below API 10 no retriever is used and the result stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                // Duration metadata is in milliseconds. Integer division drops the remainder, so
                // 125999 ms shows as 125 s. A missing key makes parseLong throw, and the catch
                // then returns "". The retriever is released once it has been read.
                String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                long dur = Long.parseLong(durationMs) / 1000;


                // Minutes take % 60 so that the hour branch wraps them; below an hour dur / 60 is
                // already under 60.
                if (dur >= 3600)
                    str = String.format(Locale.US, "%02d:%02d:%02d", dur / 3600, (dur / 60) % 60, dur % 60);
                else
                    str = String.format(Locale.US, "%02d:%02d", (dur / 60) % 60, dur % 60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    // Collects files recursively (newest listing entry first) and remembers the position of the current recording.
    // The count and the found flag start once per load, at the record directory, so subfolders continue them.
    private List<FileInfo> loadFiles(File dir) {
        if (dir.equals(this.directory)) {
            this.foundCurrent = false;
            this.fileIndex = 0;
        }
        List<FileInfo> ret = new ArrayList<>();
        File[] files = dir.listFiles();
        // Walks listFiles from last entry to first; the platform doesn't specify that order. A
        // subfolder's files are spliced in at the subfolder's place.
        for (int i = files.length - 1; i >= 0; --i) {
            File f = files[i];
            if (f.isDirectory()) {
                List<FileInfo> fi = this.loadFiles(f);
                ret.addAll(fi);
            } else if (f.getName().contains(".")) {
                FileInfo fileInfo = new FileInfo(f, "");
                ret.add(fileInfo);
                // Only the first match counts. Example: if the current recording is the third file
                // listed, selectedPosition becomes 2.
                if (!this.foundCurrent && this.currentPath != null &&
                        this.currentPath.equalsIgnoreCase(fileInfo.getFile().getPath())) {
                    this.selectedPosition = this.fileIndex;
                    this.foundCurrent = true;
                }
                ++this.fileIndex;
            }
        }

        return ret;
    }

    public final int getCount() {
        return this.files.size();
    }

    /**
     * Ids are positions, so they change whenever refresh reorders or removes files.
     */
    public final long getItemId(final int i) {
        return i;
    }

    /**
     * Listeners are rebuilt on each bind because they capture the position, and a recycled view
     * may now show another file.
     */
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        FileInfo fileInfo = this.files.get(position);
        PlayerViewHolder holder;
        View v;
        if (convertView == null) {
            v =
                    this.activity.getLayoutInflater().inflate(R.layout.row_player_layout, null);
            holder = new PlayerViewHolder();

            holder.playButton = (ImageButton) v.findViewById(R.id.btn_listview_play);
            holder.row = (RelativeLayout) v.findViewById(R.id.row_of_list_file);
            holder.fileNameView = (TextView) v.findViewById(R.id.tv_file_name);
            holder.timeView = (TextView) v.findViewById(R.id.tv_time);
            holder.totalTimeView = (TextView) v.findViewById(R.id.tv_total_time);
            holder.sizeView = (TextView) v.findViewById(R.id.tv_kb);

            holder.seekBar = (SeekBar) v.findViewById(R.id.progressBar_player_player);
            holder.startTimeView = (TextView) v.findViewById(R.id.tv_player_start_time_play);

            holder.deleteButton = (ImageButton) v.findViewById(R.id.btn_player_delete);
            holder.sendButton = (ImageButton) v.findViewById(R.id.btn_player_send);
            holder.editButton = (ImageButton) v.findViewById(R.id.btn_player_edit);
            holder.optionsLayout = (LinearLayout) v.findViewById(R.id.layout_row_option);

            // The recycled branch reads this untagged holder back through getTag.
            v.setTag(holder);
            v.setTag(R.id.btn_listview_play, holder.playButton);
            v.setTag(R.id.row_of_list_file, holder.row);

        } else {
            v = convertView;
            holder = (PlayerViewHolder) convertView.getTag();
        }

        final RelativeLayout row = holder.row;
        final LinearLayout otherButtonLayout = holder.optionsLayout;

        v.setOnClickListener(new RowClickListener(row, position));

        holder.playButton.setOnClickListener(new PlayToggleListener(row, position, holder));

        v.setOnLongClickListener(new RowLongClickListener(row, position));

        holder.deleteButton.setOnClickListener(new DeleteClickListener());

        holder.editButton.setOnClickListener(new EditClickListener());

        holder.sendButton.setOnClickListener(new SendClickListener());

        // Refreshed on every bind of position 0, so firstRow points at the view that last showed
        // it.
        if (position == 0) {
            RecordingListAdapter.firstRow = row;
        }

        if (row != null) {
            // firstRow is reset before this row is tinted. When the selection is 0 both are the
            // same view, so it ends orange. Unselected rows hide their options, which recycled
            // views that were once selected need.
            if (this.selectedPosition == position) {
                if (firstRow != null) {
                    firstRow.setBackgroundResource(R.color.transfer);
                }
                row.setBackgroundResource(R.color.dark_orange);
                otherButtonLayout.setVisibility(View.VISIBLE);
                selectedRow = row;
            } else {
                row.setBackgroundResource(R.color.transfer);
                otherButtonLayout.setVisibility(View.GONE);
            }
        }

        String fileName = fileInfo.getFile().getName();
        String totalTime = "";
        try {
            // Metadata is read again on every bind, so scrolling reopens each visible file.
            totalTime = formatDuration(fileInfo.getFile().getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.totalTimeView.setText(totalTime);
        // java.sql.Date.toString gives only the date as yyyy-mm-dd, with no time of day.
        Date lastModified = new Date(fileInfo.getFile().lastModified());
        String timeString = lastModified.toString();
        holder.timeView.setText(timeString);
        // Size in KB, rounded up; empty files show as 1KB
        long len = 1L;
        // Example: 1500 bytes gives 1500 / 1024 + 1 = 2KB.
        if (fileInfo.getFile().length() > 0L) {
            len = fileInfo.getFile().length() / 1024L + 1L;
        }

        String sizeString = "" + len + "KB";
        holder.sizeView.setText(sizeString);
        holder.fileNameView.setText(fileName);
        holder.playButton.setTag(position);

        return v;
    }

    /**
     * loadFiles resets its counters because it starts at directory. selectedPosition keeps its old
     * value unless the current recording is found again. Nothing here calls notifyDataSetChanged,
     * so the list redraws only when that is called.
     */
    public final void refresh() {
        try {
            this.files = this.loadFiles(this.directory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the index; row colours change on the next getView.
     */
    public final void setSelectedPosition(final int pos) {
        selectedPosition = pos;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Row selection passes SELECT_FILE with the file's checked state as the flag.
     */
    public final void broadcastPlayback(final String action, final boolean flag) {
        Intent dur = new Intent(ActCode.PLAYBACK_ACTION);
        dur.putExtra(ActCode.EXTRA_ACTION, action);
        dur.putExtra(ActCode.EXTRA_FLAG, flag);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(dur);
    }

    /**
     * Delete, rename and send buttons and each long-press menu choice reach their handlers only
     * through this broadcast.
     */
    public final void sendCommand(int action) {
        Intent intent1 = new Intent(ActCode.COMMAND_ACTION);
        intent1.putExtra(ActCode.EXTRA_COMMAND, action);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.context);
        manager.sendBroadcast(intent1);
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes show in getCount and getView.
     */
    public final List<FileInfo> getFiles() {
        return this.files;
    }

    // Updates the seek bar and elapsed time, then reschedules itself every second.
    public final void updateProgress() {
        long totalSeconds;
        // seekBar and startTimeView are the views bound by the last play tap; with no live player
        // only the repost below runs.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.seekBar.setProgress(this.mediaPlayer.getCurrentPosition());
            this.currentSecond = this.mediaPlayer.getCurrentPosition();
            // Dividing the milliseconds by 1000 gives whole seconds. Example: 3725000 ms gives
            // 3725 and "01:02:05", while 125999 ms gives "02:05".
            totalSeconds = this.currentSecond / 1000;
            String currentTime;
            if (totalSeconds >= 3600L) {
                currentTime = String.format(this.timeFormat, totalSeconds / 3600L, totalSeconds / 60L % 60L, totalSeconds % 60L);
            } else {
                currentTime = String.format("%02d:%02d", totalSeconds / 60L % 60L, totalSeconds % 60L);
            }

            this.startTimeView.setText(currentTime);
        }
        // Reposts whether or not anything is playing, so the one-second loop keeps running after
        // the player is released. The pending update is replaced, so one loop runs at a time;
        // stopIfPlaying ends it.
        this.handler.removeCallbacks(this.progressRunnable);
        this.handler.postDelayed(this.progressRunnable, 1000L);
    }

    /**
     * Stops and releases any existing player, whether or not it is playing, and ends the progress
     * loop.
     */
    public final void stopIfPlaying() {
        this.handler.removeCallbacks(this.progressRunnable);
        if (this.mediaPlayer != null) {
            this.stopPlayer();
        }
    }

    /**
     * Resets the play button bound by the last play tap, then stops and releases the player. An
     * IllegalStateException from stop is caught and logged. Unlike stopIfPlaying, it leaves the
     * progress callback posted.
     */
    void stopPlayer() {
        try {
            this.playButton.setBackgroundResource(R.drawable.player_play_state);
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                playing = false;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * With nothing playing, selects the tapped row the same way RowClickListener does and plays
     * its file. Otherwise it stops the current player, whichever row that belongs to.
     */
    private class PlayToggleListener implements View.OnClickListener {
        private final RelativeLayout row;
        private final int position;
        private final PlayerViewHolder holder;

        PlayToggleListener(RelativeLayout row, final int position, final PlayerViewHolder holder) {
            this.row = row;
            this.position = position;
            this.holder = holder;
        }

        public void onClick(View v) {
            if (!RecordingListAdapter.playing) {
                if (selectedRow != null) {
                    selectedRow.setBackgroundResource(R.color.transfer);
                }

                row.setBackgroundResource(R.color.dark_orange);
                selectedRow = row;
                selectedPosition = position;
                // Position 0's view may still carry the initial highlight, so any other selection
                // clears it; the click and long-click listeners repeat this step.
                if (RecordingListAdapter.this.selectedPosition != 0) {
                    if (firstRow != null) {
                        firstRow.setBackgroundResource(R.color.transfer);
                    }
                }

                broadcastPlayback(ActCode.SELECT_FILE, RecordingListAdapter.this.files.get(position).isChecked());

                FileInfo selectedFile = RecordingListAdapter.this.files.get(position);
                if (selectedFile != null) {
                    Log.d("myPlayMedia getPath", selectedFile.getFile().getPath());
                    RecordingListAdapter.this.playingFile = selectedFile;
                    // The previous player is released without stop before a new one is built.
                    if (RecordingListAdapter.this.mediaPlayer != null) {
                        RecordingListAdapter.this.mediaPlayer.release();
                        RecordingListAdapter.this.mediaPlayer = null;
                    }

                    try {
                        // The adapter's shared view fields are rebound to this row, so the
                        // progress loop, completion listener and stopPlayer act on this row's
                        // controls.
                        RecordingListAdapter.this.startTimeView = holder.startTimeView;
                        RecordingListAdapter.this.seekBar = holder.seekBar;
                        RecordingListAdapter.this.playButton = holder.playButton;
                        RecordingListAdapter.this.seekBar.setOnSeekBarChangeListener(new SeekBarListener());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        String path = selectedFile.getFile().getPath();
                        RecordingListAdapter.this.mediaPlayer = new MediaPlayer();

                        try {
                            RecordingListAdapter.this.startTimeView.setText("00:00");
                            RecordingListAdapter.this.mediaPlayer.setDataSource(path);
                            // prepare is synchronous, so the click handler waits until the file is
                            // ready. The duration in milliseconds becomes the seek bar's max,
                            // matching the positions that updateProgress sets.
                            RecordingListAdapter.this.mediaPlayer.prepare();
                            RecordingListAdapter.this.seekBar.setMax(RecordingListAdapter.this.mediaPlayer.getDuration());
                            RecordingListAdapter.this.mediaPlayer.start();
                            // Runs one update now; after that it repeats every second through
                            // handler.
                            RecordingListAdapter.this.updateProgress();
                            RecordingListAdapter.this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
                            playing = true;
                        } catch (Exception playError) {
                            // A file that can't be played leaves the row stopped, its player released.
                            playError.printStackTrace();
                            RecordingListAdapter.this.mediaPlayer.release();
                            RecordingListAdapter.this.mediaPlayer = null;
                            return;
                        }
                    } catch (Exception setupError) {
                        setupError.printStackTrace();
                    }

                    playing = true;
                    holder.playButton.setBackgroundResource(R.drawable.play_stop);
                }
            } else {
                // stopPlayer resets the button of the playing row. This line then resets the
                // tapped row's button, which differs when another row is playing.
                stopPlayer();
                playing = false;
                holder.playButton.setBackgroundResource(R.drawable.player_play_state);
            }

        }
    }

    /**
     * Maps a menu index to a command code, in the order of the menu array built on long press:
     * play, delete, rename, send. Any other index does nothing.
     */
    private class ActionChoiceListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
                sendCommand(ActCode.COMMAND_PLAY);
            } else if (item == 1) {
                sendCommand(ActCode.COMMAND_DELETE);
            } else if (item == 2) {
                sendCommand(ActCode.COMMAND_RENAME);
            } else if (item == 3) {
                sendCommand(ActCode.COMMAND_SEND);
            }

        }
    }

    /**
     * Moves the highlight and broadcasts the selection. It leaves the options layouts alone, so
     * old and new rows keep their button visibility until they are rebound.
     */
    private class RowClickListener implements View.OnClickListener {
        private final RelativeLayout row;
        private final int position;

        RowClickListener(RelativeLayout row, final int position) {
            this.row = row;
            this.position = position;
        }

        public void onClick(View v) {
            if (selectedRow != null) {
                selectedRow.setBackgroundResource(R.color.transfer);
            }

            row.setBackgroundResource(R.color.dark_orange);
            selectedRow = row;
            selectedPosition = position;
            if (RecordingListAdapter.this.selectedPosition != 0) {
                if (firstRow != null) {
                    firstRow.setBackgroundResource(R.color.transfer);
                }
            }

            broadcastPlayback(ActCode.SELECT_FILE, RecordingListAdapter.this.files.get(position).isChecked());
        }
    }

    /**
     * Selects the row as a tap does, then opens a dark action menu with an icon on each choice.
     */
    private class RowLongClickListener implements View.OnLongClickListener {
        private final RelativeLayout row;
        private final int position;

        RowLongClickListener(RelativeLayout row, final int position) {
            this.row = row;
            this.position = position;
        }

        public boolean onLongClick(View p1) {
            if (selectedRow != null) {
                selectedRow.setBackgroundResource(R.color.transfer);
            }

            this.row.setBackgroundResource(R.color.dark_orange);
            selectedRow = this.row;
            selectedPosition = position;
            if (RecordingListAdapter.this.selectedPosition != 0) {
                if (firstRow != null) {
                    firstRow.setBackgroundResource(R.color.transfer);
                }
            }

            broadcastPlayback(ActCode.SELECT_FILE, RecordingListAdapter.this.files.get(position).isChecked());
            // The cast requires context to be an Activity. The menu isn't shown while that
            // activity is finishing.
            if (!((Activity) context).isFinishing()) {
                String[] menu = new String[]{context.getString(R.string.btn_play), context.getString(R.string.btn_delete),
                        context.getString(R.string.rename_file_title), context.getString(R.string.btn_send)};
                Integer[] menuIcons = new Integer[]{R.drawable.player_play, R.drawable.delete_icon_white_48,
                        R.drawable.new_48_white, R.drawable.sharethis_48_white};
                ActionAdapter adapter = new ActionAdapter(context, menu, menuIcons);
                AlertDialog.Builder builder;
                // Both API branches build the same dark-themed builder; only before Honeycomb,
                // which lacks the themed constructor, is the plain one used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                } else {
                    builder = new AlertDialog.Builder(context);
                }

                builder.setTitle(context.getResources().getString(R.string.menu_choose_action_title))
                        .setAdapter(adapter, new ActionChoiceListener()).show();
            }

            // The long press isn't marked as handled, so lifting the finger can also run the row's
            // click listener.
            return false;
        }
    }

    /**
     * Seeks at the start and end of a drag, and only while audio plays; with nothing playing a
     * drag moves just the bar.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, final int progress, final boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar tracker) {
            if (RecordingListAdapter.this.mediaPlayer != null && RecordingListAdapter.this.mediaPlayer.isPlaying()) {
                RecordingListAdapter.this.mediaPlayer.seekTo(tracker.getProgress());
            }

        }

        public void onStopTrackingTouch(SeekBar tracker) {
            if (RecordingListAdapter.this.mediaPlayer != null && RecordingListAdapter.this.mediaPlayer.isPlaying()) {
                RecordingListAdapter.this.mediaPlayer.seekTo(tracker.getProgress());
            }

        }
    }

    private class DeleteClickListener implements View.OnClickListener {
        public void onClick(View v) {
            sendCommand(ActCode.COMMAND_DELETE);

        }
    }

    private class EditClickListener implements View.OnClickListener {
        public void onClick(View v) {
            sendCommand(ActCode.COMMAND_RENAME);
        }
    }

    private class SendClickListener implements View.OnClickListener {
        public void onClick(View v) {
            sendCommand(ActCode.COMMAND_SEND);
        }
    }

    /**
     * Each run calls updateProgress, which reposts this runnable, and that forms the one-second
     * loop.
     */
    private class ProgressUpdater implements Runnable {
        public void run() {
            updateProgress();
        }
    }

    /**
     * When a file ends, resets the bar, frees the player and restores the play icon on the row
     * bound by the last play tap. The progress loop then finds no player and only reposts itself.
     */
    private class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            if (RecordingListAdapter.this.mediaPlayer != null) {
                RecordingListAdapter.this.seekBar.setProgress(0);
            }

            RecordingListAdapter.this.mediaPlayer.release();
            RecordingListAdapter.this.mediaPlayer = null;
            playing = false;
            RecordingListAdapter.this.playButton.setBackgroundResource(R.drawable.player_play_state);
        }
    }
}
