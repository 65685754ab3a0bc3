/*
 * Runs the recorder screen. startNewRecording records to a file named from the current time
 * through Recorder and tells RecorderService, and stopRecording ends it and opens a rename dialog.
 * startPlayback and shareCurrentFile act on the service's current file path. updateUiForState is
 * the single place that switches widgets for each ActCode state, and several methods end by
 * calling it. A static one-second Timer drives recording progress, a Handler loop drives playback
 * position, and processAudioFrame turns microphone buffers into a decibel level for the bar meter,
 * while StorageMonitor's free space becomes the recording time left.
 */
package com.app.studio.voicerecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.StorageMonitor;
import com.app.studio.voicerecord.utils.ActCode;
import com.banana.lib.AppSelfLib;
import com.banana.lib.CoreService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.speech.levelmeter.BarLevelDrawable;
import com.google.speech.levelmeter.MicrophoneInputListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements MicrophoneInputListener {
    private final static String TAG = "status";


    /**
     * Bar meter view: processAudioFrame posts new levels to it and updateLevelMeter redraws it.
     */
    BarLevelDrawable levelDrawable;
    /**
     * Read from settings in beginRecordingTo and onResume. updateRemainingTime converts free space
     * into seconds with it, so a stale value gives a wrong time left.
     */
    private int encodingBitRate;
    /**
     * Empty until onCreate loads it from settings. The dialogs strip this prefix from full paths
     * to show a bare file name, and startNewRecording creates the folder when it is missing.
     */
    String recordDirectory = "";
    private ImageButton settingsButton;
    private ImageView shareIcon;

    private ImageButton recordButton;
    private ImageButton playListButton;
    private ImageButton playButton;
    private ImageView saveStatusIcon;

    private ImageView renameIcon;
    private ImageView deleteIcon;
    private ImageView xfaceIcon;
    private TextView startTimeText;

    /**
     * beginRecordingTo replaces it with a new Recorder for each recording. stopRecording checks it
     * for null before stopping.
     */
    Recorder recorder;
    /**
     * Last playback position in milliseconds, refreshed by updatePlaybackProgress.
     */
    private int playPositionMs = 0;
    private int durationMs = 0;
    Context appContext;
    /**
     * startPlayback releases any old player before making a new one. stopPlayback only stops it.
     * resetPlaybackState, onBackPressed and startNewRecording release it and set it to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * startRecordingTimer opens it on recordedFilePath and releases the previous one first.
     */
    MediaPlayer durationPlayer;
    private ImageButton recordTabButton;
    private TextView recordTabText;

    private TextView endTimeText;
    SeekBar playbackSeekBar;
    ImageView recordStateIcon;
    private String recordingName;
    int adCloseAction = 0;
    int adActionStore = 1;
    int adActionSettings = 2;
    /**
     * Static, so it outlives the activity. onCreate sets it true before reading it.
     */
    static boolean recordTabSelected = false;

    TextView titleText;
    TextView timerText;
    TextView remainText;
    /**
     * Absolute path of the sample file, set only when beginRecordingTo succeeds.
     * startRecordingTimer opens durationPlayer on it.
     */
    String recordedFilePath;
    private TextView statusText;
    ImageButton pauseButton;
    private LinearLayout statusLayout;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private static String preferencesName = "PRE_SHARING_CLICKED_MORE_APP";
    private static String moreAppClickedKey = "PRE_SHARING_CLICKED_MORE_APP_VALUE";

    /**
     * Each receiver is registered with LocalBroadcastManager in onCreate and unregistered in
     * onDestroy, so only in-process broadcasts reach it.
     */
    private BroadcastReceiver callListenerReceiver = new MainCallStateReceiver(this);

    private BroadcastReceiver recorderReceiver = new MainRecordingStateReceiver(this);

    private BroadcastReceiver controlReceiver = new RecordingFileChangedReceiver(this);
    /**
     * Static, so all instances share one timer. startRecordingTimer cancels the previous one before
     * replacing it.
     */
    static Timer refreshTimer;
    /**
     * Static like refreshTimer. startRecordingTimer cancels and clears it before scheduling a new
     * ProgressTimerTask.
     */
    private static TimerTask refreshTask;
    /**
     * True from a successful startPlayback until stopPlayback stops a player that is actually
     * playing.
     */
    boolean isPlaying = false;
    /**
     * Built while the activity is constructed, so its posts run on the main thread's looper.
     */
    private Handler uiHandler = new Handler();
    /**
     * updatePlaybackProgress reposts it every second, and onDestroy removes it.
     */
    Runnable progressUpdater = new MainUpdateRunnable(this);
    static boolean recordingStopped;

    /**
     * Weight kept from the previous level in processAudioFrame's moving average. Each frame moves
     * the level a tenth of the way toward the new amplitude.
     */
    private double smoothingFactor = 0.9;
    private double smoothedLevel;
    /**
     * Multiplies the smoothed amplitude before the log10 in processAudioFrame. It is about 0.079,
     * so a steady amplitude of 1000 reads about 38 dB.
     */
    private double levelScale = 2500.0 / Math.pow(10, 4.5);
    double maxLevelDb = 10;
    /**
     * processAudioFrame sets it and updateLevelMeter clears it. While it is set, incoming frames
     * are dropped, so at most one level update waits on the meter. volatile makes each write
     * visible across threads.
     */
    volatile boolean levelUpdatePending;

    /**
     * Holds the dialog most recently built by showDeleteConfirmDialog.
     */
    AlertDialog alertDialog;

    /**
     * Both strings load from resources in onCreate. remainFormat takes hours, minutes and seconds
     * as three arguments, for times of an hour or more.
     */
    private String remainLabel = "";
    private String remainFormat = "";
    /**
     * Created in onCreate. beginRecordingTo resets it and gives it the bit rate and channel mode
     * of each recording.
     */
    private StorageMonitor storageMonitor;
    /**
     * -1 means no size limit. beginRecordingTo always passes it to the recorder but sets a monitor
     * file limit only for other values.
     */
    private long maxRecordSize = -1;
    boolean enabled = true;
    InterstitialAd interstitialAd;
    AdView adView;

    /**
     * Shows a yes/no dialog whose message ends with the file name, which is the path minus the
     * recordDirectory prefix. Yes hands the full path to DeleteFileConfirmListener.
     */
    AlertDialog showDeleteConfirmDialog(String title, String message, String filePath) {
        // Pattern.quote makes the directory match literally, and only its first occurrence is
        // removed.
        String fileName = filePath.replaceFirst(Pattern.quote(recordDirectory), "");
        alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message + " " + fileName)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getResources().getString(android.R.string.yes), new DeleteFileConfirmListener(this, filePath))
                .setNegativeButton(getResources().getString(android.R.string.no), new CancelDialogListener(this)).create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * One-button warning dialog used for every error report on this screen. Its OK listener
     * receives this activity.
     */
    final AlertDialog showMessageDialog(String string, String message) {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle(string).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(android.R.string.ok), new DialogDismissListener(this)).create();
        dialog.show();
        return dialog;
    }

    /**
     * Sets button images, enabled flags and visibility for one ActCode state. Each branch touches
     * only the widgets it names, so anything it skips keeps what the previous state left. A state
     * matching no branch changes nothing.
     */
    void updateUiForState(int state) {

        // Starting layout from onCreate: there is no file yet, so play, rename, delete, share and
        // pause are hidden or disabled and only the time left shows.
        if (state == ActCode.CODE_RECORD_INIT) {
            Log.d(TAG, "ActCode.CODE_RECORD_INIT");
            playButton.setEnabled(false);
            playButton.setImageResource(R.drawable.play_disabled_icon);
            remainText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.GONE);
            startTimeText.setVisibility(View.GONE);
            playbackSeekBar.setVisibility(View.GONE);
            renameIcon.setEnabled(false);
            renameIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(View.GONE);


        } else if (state == ActCode.CODE_RECORDING) {
            //Recording
            titleText.setText(getString(R.string.Recording));
            // While recording, the record button shows a stop image.
            recordButton.setImageResource(R.drawable.player_stop_002);
            playButton.setImageResource(R.drawable.play_disabled_icon);
            playButton.setEnabled(false);
            remainText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.GONE);
            startTimeText.setVisibility(View.GONE);
            playbackSeekBar.setVisibility(View.GONE);
            renameIcon.setEnabled(false);
            renameIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            saveStatusIcon.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            // Play is hidden and pause is shown in its place, so a recording can be paused but not
            // played.
            playButton.setVisibility(View.GONE);
            pauseButton.setEnabled(true);
            pauseButton.setVisibility(View.VISIBLE);

        } else if (state == ActCode.CODE_RECORDING_STOP) {
            // The recording has stopped and a file exists, so play, rename, delete and share
            // return and pause goes.
            titleText.setText(getString(R.string.recorder_tab));
            Log.d(TAG, "ActCode.CODE_RECORDING_STOP");
            recordButton.setImageResource(R.drawable.recordhot_48);
            playButton.setEnabled(true);
            playButton.setImageResource(R.drawable.player_play);
            renameIcon.setEnabled(true);
            renameIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(View.GONE);

        } else if (state == ActCode.CODE_MEDIA_PLAYING) {
            // During playback the seek bar and both time labels appear, and recording stays
            // disabled until CODE_MEDIA_STOPED enables it again.
            Log.d(TAG, "ActCode.CODE_MEDIA_PLAYING");
            endTimeText.setVisibility(View.VISIBLE);
            startTimeText.setVisibility(View.VISIBLE);
            playbackSeekBar.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.player_stop_002);
            recordButton.setEnabled(false);
            recordButton.setImageResource(R.drawable.record_disabled_icon);
            remainText.setVisibility(View.INVISIBLE);
            renameIcon.setEnabled(false);
            renameIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            saveStatusIcon.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(View.GONE);

        } else if (state == ActCode.CODE_MEDIA_STOPED) {
            Log.d(TAG, "ActCode.CODE_MEDIA_STOPED");
            // Playback has ended: record is enabled again and the position labels are cleared and
            // hidden.
            playButton.setImageResource(R.drawable.player_play);
            recordButton.setEnabled(true);
            recordButton.setImageResource(R.drawable.recordhot_48);
            recordButton.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.GONE);
            startTimeText.setVisibility(View.GONE);
            playbackSeekBar.setVisibility(View.GONE);
            remainText.setVisibility(View.VISIBLE);
            startTimeText.setText("");
            endTimeText.setText("");
            renameIcon.setEnabled(true);
            renameIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            saveStatusIcon.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(View.GONE);

        } else if (state == ActCode.CODE_MENU_DELETE_FILE) {
            Log.d(TAG, "ActCode.CODE_MENU_DELETE_FILE");
            // stopPlayback may itself apply CODE_MEDIA_STOPED if the player was running. The lines
            // below then override that with the no-file layout.
            stopPlayback();
            playButton.setEnabled(false);
            playButton.setImageResource(R.drawable.play_disabled_icon);
            remainText.setVisibility(View.VISIBLE);
            timerText.setText("00:00");
            statusText.setText("");
            endTimeText.setVisibility(View.GONE);
            startTimeText.setVisibility(View.GONE);
            playbackSeekBar.setVisibility(View.GONE);
            renameIcon.setEnabled(false);
            renameIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            saveStatusIcon.setVisibility(View.INVISIBLE);
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(View.GONE);

        } else if (state == ActCode.CODE_FILE_PATH_CHANGED) {
            // Only the shown path changes here; visibility is left as it was.
            String currentPath = RecorderService.getCurrentFilePath();
            statusText.setText(currentPath);
        }
    }

    /**
     * Posts the blink animation to the pause button and cancels the timer. A cancelled Timer
     * cannot be reused, so showResumedState builds a new one through startRecordingTimer.
     */
    void showPausedState() {
        titleText.setText(getString(R.string.btn_stop));
        pauseButton.post(new ShowBlinkAnimationRunnable(this));
        refreshTimer.cancel();
    }

    /**
     * Shows a rename dialog at 80 percent of the screen width that cannot be cancelled by back or
     * an outside touch. The name field is prefilled and the cursor placed at its end.
     */
    void showRenameDialog(String s) {
        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_rename_file);
        try {
            // A failure to set the width is only logged, and the dialog keeps its default size.
            d.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8d), ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        d.setCancelable(false);
        TextView btnOk = (TextView) d.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView) d.findViewById(R.id.btn_cancel);
        String strOk = getResources().getString(android.R.string.ok);
        String strCancel = getResources().getString(android.R.string.cancel);
        btnOk.setText(strOk);
        btnCancel.setText(strCancel);
        EditText edtFileName = (EditText) d.findViewById(R.id.edt_file_name);
        // recordDirectory is quoted, so its characters match only themselves.
        String tmp = s.replaceFirst(Pattern.quote(recordDirectory), "");
        // The extension runs from the first dot, and the field holds the text between the first
        // character and that dot. Example: recordDirectory "/rec" and path "/rec/take.mp3" give
        // tmp "/take.mp3", extension ".mp3" and field text "take". For "/rec/a.b.mp3" the
        // extension is ".b.mp3". A name with no dot makes indexOf return -1, and substring then
        // throws.
        String fileExtension = tmp.substring(tmp.indexOf("."));
        edtFileName.setText(tmp.substring(1, tmp.indexOf(".")));
        edtFileName.setSelection(edtFileName.getText().length());
        // The listener gets tmp with its leading character still on, the edit field, the dialog
        // and the old extension.
        btnOk.setOnClickListener(new RenameDialogClickListener(this, tmp, edtFileName, d, fileExtension));
        btnCancel.setOnClickListener(new DialogCloseClickListener(this, d));
        d.show();
    }

    /**
     * Forwards an action code to RecorderService as the "action_type" extra, but only while the
     * service reports recording; otherwise the code is dropped.
     */
    private void sendServiceAction(int code) {
        if (RecorderService.isRecording()) {
            Intent recorderService = new Intent(this, RecorderService.class);
            recorderService.putExtra("action_type", code);
            // Each call delivers a new intent to the service's onStartCommand.
            startService(recorderService);
        }
    }

    /**
     * Resuming from pause: restores the recording title and restarts progress with a fresh timer.
     */
    void showResumedState() {
        titleText.setText(R.string.notification_recording);
        startRecordingTimer();
    }

    /**
     * Reads sample rate, channels, bit rate and format from settings, makes a fresh Recorder and
     * starts it on recordingName plus ".ogg" or ".mp3". The storage monitor is reset and primed
     * before the start so its estimate matches this recording. Returns the recorder's own success
     * flag.
     */
    private boolean beginRecordingTo(String recordingName) {
        int sampleRate = SoundRecorderPreferenceActivity.getSampleRate(this);
        int channelMode = SoundRecorderPreferenceActivity.getChannelMode(this);
        encodingBitRate = SoundRecorderPreferenceActivity.getBitRate(this);
        SoundRecorderPreferenceActivity.readSettings(this);

        boolean isRecordOgg = SoundRecorderPreferenceActivity.isOggFormat(this);
        String extension = isRecordOgg ? ".ogg" : ".mp3";
        recorder = new Recorder(this);

        storageMonitor.reset();
        storageMonitor.setRecordingParams(encodingBitRate, channelMode);
        boolean isSucess = recorder.startRecording(recordingName, extension, maxRecordSize, sampleRate, channelMode, encodingBitRate, isRecordOgg);
        try {
            // A failure to read the sample file path is logged and leaves the status line
            // unchanged. The start result is still returned.
            if (recorder.getSampleFile().getAbsolutePath() != null) {
                String recordingPath = recorder.getSampleFile().getAbsolutePath();
                statusText.setText(recordingPath);
                saveStatusIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (maxRecordSize != -1) storageMonitor.setFileSizeLimit(recorder.getSampleFile(), maxRecordSize);
        return isSucess;
    }

    /**
     * Seeks are ignored unless the player exists and is playing. Positions are in milliseconds,
     * matching the seek bar maximum that startPlayback sets.
     */
    void seekPlayback(int position) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Stops the player only when it is playing, then marks playback over and applies
     * CODE_MEDIA_STOPED. The player is kept, not released. An IllegalStateException is logged and
     * swallowed.
     */
    final void stopPlayback() {
        try {

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();

                isPlaying = false;
                updateUiForState(ActCode.CODE_MEDIA_STOPED);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the recording and warns the user when integer division leaves no whole second of
     * recording time. Returns true only in that case. Unknown free space (StorageMonitor.UNKNOWN)
     * counts as not full.
     */
    final boolean checkStorageFull() {
        // The time left is 0 when free kilobytes fall below the per-second rate, for example under
        // 8192 bytes at rate 64.
        long remainTime = updateRemainingTime();
        if (remainTime == StorageMonitor.UNKNOWN || remainTime > 0) {
            return false;
        }
        try {
            remainText.setText(remainLabel + " 0B");
            // The app's own stop, as the record button marks it, so the end broadcast stops nothing more.
            recordingStopped = true;
            stopRecording();
            updateUiForState(ActCode.CODE_RECORDING_STOP);
            sendServiceAction(5);
            // appContext is this activity, set in onCreate, so the dialog is skipped while the
            // activity is finishing.
            if (!((Activity) appContext).isFinishing()) {
                showMessageDialog(getResources().getString(R.string.title_warning), getResources().getString(R.string.storage_is_full));
            }
            return true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Shows and returns the recording time left at the current bit rate, in seconds, or
     * StorageMonitor.UNKNOWN when the monitor cannot tell the free space.
     */
    private long updateRemainingTime() {
        long remainingTime;
        // Kilobytes written per second. 16 covers any bit rate not listed below, and each listed
        // case is its rate divided by 8.
        long multiplier = 16;
        long remainingBytes = storageMonitor.getRemainingBytes();
        if (remainingBytes == StorageMonitor.UNKNOWN) {
            remainText.setText(remainLabel + " " + "Unknown");
            remainingTime = StorageMonitor.UNKNOWN;
        } else {
            // Whole kilobytes; leftover bytes are dropped.
            remainingBytes = remainingBytes / 1024;
            switch (encodingBitRate) {
                case 16:
                    multiplier = 2;
                    break;
                case 32:
                    multiplier = 4;
                    break;
                case 64:
                    multiplier = 8;
                    break;
                case 160:
                    multiplier = 20;
                    break;
            }
            // Example: 10,485,760 bytes free is 10240 KB. At rate 64 that gives 10240 / 8 = 1280
            // s, shown as "21:20".
            remainingTime = remainingBytes / multiplier;
            int minutes = (int) (remainingTime / 60);
            int hours = minutes / 60;
            // Minutes beyond an hour wrap into the hours part: 7200 s gives hours 2, minutes 0 and
            // "2:00:00".
            if (minutes >= 60) {
                minutes = minutes % 60;
            }
            int seconds = (int) (remainingTime % 60);
            String remainString;
            if (hours > 0) {
                remainString = hours + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            }else {
                remainString = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            }
            remainText.setText(remainLabel + " " + remainString);
        }
        return remainingTime;
    }

    /**
     * Replaces the static timer and task with new ones that run ProgressTimerTask at once and then
     * every 1000 ms at a fixed rate. It also reopens durationPlayer on recordedFilePath. A failure
     * there is only logged, and the timer still starts.
     */
    final void startRecordingTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        try {
            if (durationPlayer != null) durationPlayer.release();
            durationPlayer = MediaPlayer.create(MainActivity.this, Uri.parse(recordedFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshTimer = new Timer();
        refreshTask = new ProgressTimerTask(this);
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 1000);
    }

    /** The player reached the end of the file: release it and drop it. */
    void resetPlaybackState() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Redraws the level meter and lets processAudioFrame post the next level. */
    void updateLevelMeter() {
        levelDrawable.invalidate();
        levelUpdatePending = false;
    }

    /**
     * Opens the player screen, then stops any playback still running here.
     */
    void openPlayer() {
        startActivity(new Intent(this, PlayerActivity.class));
        stopPlayback();
    }

    void shareCurrentFile() {
        try {
            String filePath = RecorderService.getCurrentFilePath();
            if (filePath != null) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                    shareIntent.setType("audio/mpeg");
                    startActivity(Intent.createChooser(shareIntent, "Share file "));
                } catch (Exception e) {
                    showMessageDialog(getResources().getString(R.string.title_warning),
                            appContext.getResources().getString(R.string.error_to_send_file));
                    e.printStackTrace();
                }
            } else {
                showMessageDialog(getResources().getString(R.string.title_warning), "No file was selected!");
            }
        } catch (Exception e) {
            showMessageDialog(getResources().getString(R.string.title_warning),
                    appContext.getResources().getString(R.string.error_to_send_file));
            e.printStackTrace();
        }
    }

    /**
     * Runs for each microphone buffer. While an update is pending the frame is skipped. Otherwise
     * the root mean square of the samples feeds the moving average, which 20 log10 turns into
     * decibels before it is posted to the meter view.
     */
    @Override
    public final void processAudioFrame(short[] buffer) {
        if (!levelUpdatePending) {
            levelUpdatePending = true;
            double sum = 0.0;
            for (int i = 0; i < buffer.length; i++) {
                // Each product is computed as an int. The largest, (-32768)^2 = 1,073,741,824,
                // still fits, so nothing overflows before it joins the double sum.
                sum += buffer[i] * buffer[i];
            }
            double amplitude = Math.sqrt(sum / buffer.length);
            // Example: starting from 0 with a steady amplitude of 1000, the level goes 100, 190,
            // 271 and onward toward 1000.
            this.smoothedLevel = (this.smoothingFactor * this.smoothedLevel) + ((1.0d - this.smoothingFactor) * amplitude);

            double dbMicWave = 20.0 * Math.log10(levelScale * this.smoothedLevel);
            // levelUpdatePending stays set until updateLevelMeter clears it after this runnable
            // delivers the level.
            this.levelDrawable.post(new LevelMeterUpdateRunnable(this, dbMicWave));
        }

    }

    /**
     * Stops and releases any player, starts the progress timer, checks that the card is mounted
     * and has space, then records to a time-named file. Returns false when those checks fail or an
     * exception occurs. A false from beginRecordingTo still returns true but skips the service
     * notice and state change.
     */
    public final boolean startNewRecording() { // Activity Start a new recording
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // This runs before any check, so refreshTimer exists for stopRecording and showPausedState
        // whichever way the method returns.
        startRecordingTimer();
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            String messageError = getResources().getString(R.string.insert_sd_card);
            showMessageDialog(appContext.getString(R.string.title_warning), messageError);
            return false;
        }
        if (!StorageMonitor.hasFreeSpace()) {
            String messageError = getResources().getString(R.string.storage_is_full);
            showMessageDialog(appContext.getString(R.string.title_warning), messageError);
            return false;
        }
        try {
            // Locale.US keeps the digits ASCII on any device locale. The fields run from year down
            // to second, so names sort by start time.
            recordingName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
            File recoderDirectory = new File(recordDirectory);
            // mkdir creates only the last folder level. When it fails a warning shows, but the
            // attempt carries on.
            if (!recoderDirectory.exists() && !recoderDirectory.mkdir()) {
                String messageError = appContext.getResources().getString(R.string.check_your_ad_card);
                showMessageDialog(appContext.getString(R.string.title_warning), messageError);
            }
            if (beginRecordingTo(recordingName)) {
                sendServiceAction(RecorderService.ACTION_RECORDING_STARTED);
                titleText.setText(getString(R.string.Recording));
                recordButton.setImageResource(R.drawable.player_stop_002);
                // The service-side state and the path used by durationPlayer are set only after a
                // successful start.
                RecorderService.recordState = RecorderService.STATE_RECORDING;
                recordedFilePath = recorder.getSampleFile().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String messageError = appContext.getResources().getString(R.string.check_your_ad_card);
            showMessageDialog(appContext.getString(R.string.title_warning), messageError);
            return false;
        }
        return true;
    }

    /**
     * Marks the service stopped and unpaused, halts the timer and elapsed time, stops the
     * recorder, then checks the current file. A missing file resets the timer text and shows an
     * error, yet the rename dialog still opens for that path. Any exception, such as new File
     * throwing on a null path, is logged and swallowed.
     */
    public final void stopRecording() {
        RecorderService.recordState = RecorderService.STATE_STOPPED;
        RecorderService.isPaused = false;
        pauseButton.clearAnimation();
        // refreshTimer must already exist here. startRecordingTimer is what creates it.
        refreshTimer.cancel();
        RecorderService.elapsedTime = 0;
        try {
            if (recorder != null) recorder.stopRecording();
            recordButton.setImageResource(R.drawable.player_stop_002);
            final String oldPath = RecorderService.getCurrentFilePath();
            File f = new File(oldPath);
            if (!f.exists()) {
                timerText.setText("00:00");
                statusText.setText(appContext.getResources().getString(R.string.error_to_check_sd_card));
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String messageError = appContext.getResources().getString(R.string.error_cant_save_file_sd_card);
                showMessageDialog(getResources().getString(R.string.title_warning), messageError);
            }
            showRenameDialog(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the old player and plays RecorderService's current file from the start. It sets the
     * seek bar range to the duration in milliseconds and the end label, then starts the progress
     * loop and applies CODE_MEDIA_PLAYING. Any failure, such as an unreadable file, shows an
     * open-file error instead.
     */
    public final void startPlayback() {
        try {
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            final String oldPath = RecorderService.getCurrentFilePath();
            startTimeText.setText("00:00");
            mediaPlayer.setDataSource(oldPath);
            // prepare is synchronous, so getDuration below already has the file's length.
            mediaPlayer.prepare();
            playbackSeekBar.setMax(mediaPlayer.getDuration());
            mediaPlayer.start();
            durationMs = mediaPlayer.getDuration();
            long durationSeconds = durationMs / 1000;
            // Durations under one second count as one, so a 400 ms file shows "00:01".
            if (durationSeconds == 0) {
                durationSeconds = 1;
            }
            // Worked example: 125000 ms is 125 s, shown as "02:05". From 3600 s on, the hours go
            // through remainFormat.
            long hours = durationSeconds / 3600;
            String dstr;
            if (durationSeconds>=3600) {
                dstr = String.format(remainFormat, hours, (durationSeconds / 60)%60, durationSeconds % 60);
            } else {
                dstr = String.format("%02d:%02d", (durationSeconds / 60)%60, durationSeconds % 60);
            }
            endTimeText.setText(dstr);
             /*handler to update seekbar*/
            updatePlaybackProgress();
            // The completion listener, isPlaying and the playing layout are set only once prepare
            // and start have succeeded.
            mediaPlayer.setOnCompletionListener(new MainCompletionListener(this));
            isPlaying = true;
            updateUiForState(ActCode.CODE_MEDIA_PLAYING);
        } catch (Exception e) {
            String messageError = getResources().getString(R.string.title_warning);
            String messageString = appContext.getResources().getString(R.string.error_to_open_file);
            showMessageDialog(messageError, messageString);
            e.printStackTrace();
        }
    }

    /**
     * Reposts itself every second whether or not playback is running. Each call replaces the
     * pending update, so one loop runs however often playback starts; onDestroy ends it.
     */
    public final void updatePlaybackProgress() {
        // The position is shown only while playing; otherwise the seek bar and label keep their
        // last values.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playbackSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            playPositionMs = mediaPlayer.getCurrentPosition();
            long currentSec = playPositionMs / 1000;
            long hours = currentSec / 3600;
            String dstr;
            // Example: 3725 s passes hours 1, minutes 2 and seconds 5 to remainFormat. Below 3600
            // s only minutes and seconds show.
            if (currentSec>=3600) {
                dstr = String.format(remainFormat, hours, (currentSec / 60)%60, currentSec % 60);
            } else {
                dstr = String.format("%02d:%02d", (currentSec / 60)%60, currentSec % 60);
            }
            startTimeText.setText(dstr);
        }
        uiHandler.removeCallbacks(progressUpdater);
        uiHandler.postDelayed(progressUpdater, 1000);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Any player is released first. While RecorderService is recording, back sends the user to the
     * home screen instead of finishing, so the activity stays alive. Otherwise the service's
     * notification is cancelled and back works as usual.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (RecorderService.isRecording()) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(RecorderService.NOTIFICATION_ID);
        super.onBackPressed();
    }

    /**
     * Sets up a custom title bar, binds views and listeners, registers the three receivers and
     * shows the time left. When the service is already recording, it restores the recording layout
     * and timer. Ad setup runs last, and its exceptions are swallowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, and the custom title layout is
        // set after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.my_main_layout);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_recorder_activity);
        // Set true just before the check below, so the record tab is always highlighted here.
        MainActivity.recordTabSelected = true;

        settingsButton = (ImageButton) findViewById(R.id.img_bar_settings);
        renameIcon = (ImageView) findViewById(R.id.img_bar_rename);
        deleteIcon = (ImageView) findViewById(R.id.img_bar_del);
        shareIcon = (ImageView) findViewById(R.id.img_bar_share);
        xfaceIcon = (ImageView) findViewById(R.id.img_bar_xface);
        recordStateIcon = (ImageView) findViewById(R.id.img_record_state);
        statusLayout = (LinearLayout) findViewById(R.id.rl_recoder_status);
        titleText = (TextView) findViewById(R.id.tv_player_title);
        pauseButton = (ImageButton) findViewById(R.id.btn_pause_record);
        pauseButton.setOnClickListener(new PauseToggleListener(this));
        // Set before any use below. The dialogs and checkStorageFull rely on it being this
        // activity.
        appContext = this;
        recordButton = (ImageButton) findViewById(R.id.btn_record);
        playListButton = (ImageButton) findViewById(R.id.btn_play_list);
        playButton = (ImageButton) findViewById(R.id.btn_play);
        timerText = (TextView) findViewById(R.id.recoder_timer);
        statusText = (TextView) findViewById(R.id.recoder_status);
        saveStatusIcon = (ImageView) findViewById(R.id.img_save_status);
        remainText = (TextView) findViewById(R.id.recoder_remain);
        recordTabText = (TextView) findViewById(R.id.tv_record_tab);
        recordTabButton = (ImageButton) findViewById(R.id.tab_record);
        levelDrawable = (BarLevelDrawable) findViewById(R.id.bar_level_drawable_view);
        if (MainActivity.recordTabSelected) {
            recordTabButton.setImageResource(R.drawable.recorder_blue_48);
            recordTabText.setTextColor(Color.BLUE);
        }

        //Shared Preference

        preferences = getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        startTimeText = (TextView) findViewById(R.id.tv_recorder_start_time_play);
        endTimeText = (TextView) findViewById(R.id.tv_recorder_end_time_play);
        playbackSeekBar = (SeekBar) findViewById(R.id.progressBar_recorder_player);

        AudioManager aMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        playbackSeekBar.setProgress(aMgr.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Loaded before anything below shows a dialog, since the dialogs strip this prefix from
        // paths.
        recordDirectory = SoundRecorderPreferenceActivity.getRecordDirectory(appContext);
        remainLabel = getString(R.string.Recording_remain);
        remainFormat = getString(R.string.timer_format_remain);
        storageMonitor = new StorageMonitor();

        recorder = new Recorder(this);

        xfaceIcon.setOnClickListener(new MainAdClickListener(this));
        settingsButton.setOnClickListener(new SettingsClickListener(this));
        recordButton.setOnClickListener(new MainRecordClickListener(this));
        playButton.setOnClickListener(new MainPlayClickListener(this));
        playListButton.setOnClickListener(new MainPlayListClickListener(this));
        playbackSeekBar.setOnSeekBarChangeListener(new MainSeekBarListener(this));

        renameIcon.setOnClickListener(new MainRenameClickListener(this));
        deleteIcon.setOnClickListener(new MainDeleteClickListener(this));
        shareIcon.setOnClickListener(new MainShareClickListener(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(recorderReceiver, new IntentFilter(Recorder.RECORDING_BROADCAST));
        LocalBroadcastManager.getInstance(this).registerReceiver(callListenerReceiver, new IntentFilter("com.android.misoundrecorder.broadcast.call.listener"));
        LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, new IntentFilter(ActCode.recordingFileChangedAction));
        // The bit rate is still 0 here, so any known free space is converted at the default 16 KB
        // per second until onResume reads the setting.
        updateRemainingTime();
        updateUiForState(ActCode.CODE_RECORD_INIT);
        try {
            // Library setup failures are logged and do not stop the screen from loading.
            CoreService.initPackageName(appContext);
            CoreService.initCallRecorderPackageName(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppSelfLib.showRateActivityNewStyleHighScore(appContext, 1, "support@voicerecorder.example", getString(R.string.app_name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the screen reopens while the service records, this restores the recording layout,
        // shows the path from the Recorder made above and restarts the progress timer.
        if (RecorderService.isRecording()) {
            recordStateIcon.setImageResource(R.drawable.mic_recording);
            updateUiForState(ActCode.CODE_RECORDING);
            String currentPath = recorder.getSampleFile().getAbsolutePath();
            statusText.setText(currentPath);
            startRecordingTimer();
        }
        //ADs
        try {
            adView = (AdView) findViewById(R.id.adView);
            if (adView != null) {
                // The banner starts hidden, and MainAdLoadedListener is attached before the
                // request goes out.
                adView.setVisibility(View.GONE);
                adView.setAdListener(new MainAdLoadedListener(this));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // The interstitial is built and loaded only when the layout has a banner view.
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(
                        getString(R.string.str_ads_full_settings_voice_recorder));
                interstitialAd.setAdListener(new MainAdClosedListener(this));
                AdRequest adRequest1 = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the banner, stops playback, ends the progress loop and unregisters the receivers
     * from onCreate before the base call.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        this.stopPlayback();
        uiHandler.removeCallbacks(progressUpdater);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recorderReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callListenerReceiver);
        super.onDestroy();
    }

    /**
     * Pauses the banner before the base pause; onResume resumes it.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Re-reads the bit rate first, because checkStorageFull converts free space with it. While
     * recording, the storage check runs and the recording layout is applied.
     */
    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        this.encodingBitRate = SoundRecorderPreferenceActivity.getBitRate(this);
        super.onResume();
        if (RecorderService.isRecording()) {
            this.checkStorageFull();
            this.updateUiForState(ActCode.CODE_RECORDING);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
