/*
 * Shows the saved recordings as a list and lets the user delete, rename, share or open the
 * selected one. onCreate reads the record directory from SoundRecorderPreferenceActivity and
 * builds a RecordingListAdapter over it. It enables the three action buttons only when files exist
 * and registers three local broadcast receivers. The adapter's selected position is the index that
 * every action reads. Actions run through small listener classes that hold this activity and use
 * its package-private fields such as fileAdapter, deleteDialog and recordDirectory. Renaming or
 * deleting the file RecorderService points at is refused while recording and is otherwise
 * announced by sendRecordingFileChanged. A launch counter in shared preferences decides when a
 * rating prompt appears.
 */
package com.app.studio.voicerecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.app.studio.voicerecord.adapter.RecordingListAdapter;
import com.app.studio.voicerecord.utils.ActCode;
import com.app.studio.voicerecord.utils.FileInfo;
import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PlayerActivity extends Activity {

    /**
     * Rename and delete strip the first literal occurrence of this path from a full path to get
     * names like "/a.3gpp", and RenameConfirmListener joins it back onto the new name.
     */
    String recordDirectory;

    private ImageView settingsButton;

    private View buttonsView;
    private ImageButton deleteButton;
    private ImageButton editButton;
    private ImageButton sendButton;
    private View fileListView;
    private ListView fileList;

    private List<FileInfo> files = new ArrayList<>();
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Context context;

    private Activity activity;
    private LinearLayout bottomBody;
    private LinearLayout mainBody;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the file list and the selected position that delete, rename, share and external open
     * all index into; listeners change its list in place and then call notifyDataSetChanged.
     */
    RecordingListAdapter fileAdapter;
    /**
     * Kept in a field because DeleteConfirmListener and DeleteCancelListener dismiss it through
     * the activity; each deleteFile call replaces it.
     */
    AlertDialog deleteDialog;
    /**
     * WarningDismissListener closes the warning through this field, and each showWarning call
     * overwrites it.
     */
    AlertDialog warningDialog;
    private static boolean promptShown = false;
    /**
     * Reset at the start of renameFile and deleteFile, and set when the selected file is the
     * recorder's current file while it is not recording; each method copies it into a final local
     * for its listener.
     */
    boolean isRecordingFile = false;
    AdView adView;
    boolean hasVotedApp = false;
    boolean hasClickedMoreApp = false;
    /**
     * Launch counter read from recordCountKey; the rating check at the end of onCreate reads and
     * updates it.
     */
    private int openCount = 0;
    /**
     * Static, so it reflects whichever instance last started or stopped; it is true between
     * onStart and onStop.
     */
    static boolean isForeground = false;

    /**
     * moreAppKey names the preferences file itself, and the other three keys are entries inside
     * it.
     */
    public static String moreAppKey = "PRE_SHARING_CLICKED_MORE_APP";
    public static String voteAppValueKey = "PRE_SHARING_CLICKED_VOTE_APP_VALUE";
    public static String recordCountKey = "PRE_SHARING_COUNT_RECORD";
    public static String moreAppValueKey = "PRE_SHARING_CLICKED_MORE_APP_VALUE";

    private String remainFormat = "";
    private int selectedIndex = 0;
    private int lastSelectedIndex = 0;

    private Handler handler = new Handler();
    private Runnable adLoader = new AdLoadRunnable(this);

    /**
     * Builds and shows a one-button alert whose OK closes it through AlertOkListener, and also
     * returns the shown dialog to the caller.
     */
    final AlertDialog showDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(android.R.string.ok), new AlertOkListener(this))
                .create();
        alertDialog.show();
        return alertDialog;
    }

    // Tells listeners that the file being recorded was renamed or deleted
    static void sendRecordingFileChanged(PlayerActivity activity, String filePath) {
        // Sent through LocalBroadcastManager, so only receivers in this process get it; deletion
        // sends an empty string and rename sends the new full path.
        Intent intent = new Intent(ActCode.recordingFileChangedAction);
        intent.putExtra(ActCode.EXTRA_FILE_PATH, filePath);
        LocalBroadcastManager.getInstance(activity.context).sendBroadcast(intent);
    }

    /**
     * Asks the system for any activity that can view the selected file as audio; if no handler
     * exists, the exception lands in the catch and the open-file error dialog is shown.
     */
    static void openInExternalPlayer(PlayerActivity activity) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setType("audio/*");
            // The selected index must lie inside the adapter's list, or this lookup throws into
            // the same catch.
            String fileName = activity.fileAdapter.getFiles().get(activity.fileAdapter.getSelectedPosition()).getFile().getPath();
            viewIntent.setDataAndType(Uri.fromFile(new File(fileName)), "audio/*");
            activity.startActivity(viewIntent);
        } catch (Exception e) {
            activity.showDialog(activity.getResources().getString(R.string.title_warning), activity.context.getResources().getString(R.string.error_to_open_file));
            e.printStackTrace();
        }
    }

    /**
     * Unlike showDialog, it keeps the alert in warningDialog, because WarningDismissListener
     * closes it through that field.
     */
    final void showWarning(String text) {
        warningDialog = new AlertDialog.Builder(this).setTitle("Warning").setMessage(text)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new WarningDismissListener(this))
                .create();
        warningDialog.show();
    }

    /**
     * Opens a custom rename dialog for the selected file. The recorder's current file is refused
     * while recording, and otherwise flagged so that its new path is broadcast after renaming. Any
     * exception ends the method quietly.
     */
    public final void renameFile() {
        isRecordingFile = false;
        try {
            int selectedIndex = fileAdapter.getSelectedPosition();
            String fileName = fileAdapter.getFiles().get(selectedIndex).getFile().getPath();
            String recFile = RecorderService.getCurrentFilePath();
            // The two paths are compared case-insensitively; a match while recording shows a
            // warning and returns, and a match otherwise sets the flag.
            if (recFile != null && fileName != null && recFile.equalsIgnoreCase(fileName)) {
                if (RecorderService.isRecording()) {
                    showWarning(this.getResources().getString(R.string.rename_warning_recording));
                    return;
                } else
                    isRecordingFile = true;
            }

            if (fileName != null) {
                // Copied into a final local so the listener keeps this value even if a later call
                // resets the field.
                final boolean rename_file_recording = isRecordingFile;

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_rename_file);
                //Get real screen size
                try {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // The dialog width is 80 percent of the screen width in pixels, for example
                    // 864 on a 1080-pixel display, and its height wraps the content.
                    dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Not cancelable, so only the two buttons close it.
                dialog.setCancelable(false);

                TextView rename_file_ok = (TextView) dialog.findViewById(R.id.btn_ok);
                TextView rename_file_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
                //Set text
                String TITLE_OK = getResources().getString(android.R.string.ok);
                String TITLE_CANCEL = getResources().getString(android.R.string.cancel);
                rename_file_ok.setText(TITLE_OK);
                rename_file_cancel.setText(TITLE_CANCEL);

                final EditText editText = (EditText) dialog.findViewById(R.id.edt_file_name);
                // Example: recordDirectory "/sdcard/Rec" and file "/sdcard/Rec/a.b.3gpp" give
                // relativePath "/a.b.3gpp", extension ".b.3gpp" and an edit text of "a". The base
                // name stops at the first dot, and everything after it counts as the extension. A
                // name without a dot throws here, and the outer catch ends the method without a
                // dialog.
                String relativePath = fileName.replaceFirst(Pattern.quote(recordDirectory), "");
                String extension = relativePath.substring(relativePath.indexOf("."));
                editText.setText(relativePath.substring(1, relativePath.indexOf(".")));
                // Puts the cursor at the end of the base name.
                editText.setSelection(editText.getText().length());

                //Handle event rename file in dialog
                rename_file_ok.setOnClickListener(new RenameConfirmListener(this, relativePath, editText, dialog, extension, rename_file_recording));
                rename_file_cancel.setOnClickListener(new RenameCancelListener(this, dialog));
                dialog.show();
            } else
                showWarning("No file was selected!");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given path to a chooser as an ACTION_SEND stream of type audio/mpeg, with a single
     * empty address in EXTRA_EMAIL. A null path gets a warning instead, and a failed send shows
     * the send-error dialog.
     */
    public final void shareFile(String fileName) {
        try {
            if (fileName != null) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
                    emailIntent.setType("audio/mpeg");
                    activity.startActivity(Intent.createChooser(emailIntent, "Share file "));
                } catch (Exception e) {
                    showDialog(context.getResources().getString(R.string.title_warning), context.getResources().getString(R.string.error_to_send_file));
                    e.printStackTrace();
                }
            } else
                showWarning("No file was selected!");

        } catch (Exception e) {
            // Covers failures outside the inner try and shows the same send-error dialog.
            showDialog(context.getResources().getString(R.string.title_warning), context.getResources().getString(R.string.error_to_send_file));
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleting the selected file; DeleteConfirmListener does the
     * actual delete and list update. It applies the same recording check as renameFile, and any
     * exception while preparing shows the delete-error dialog.
     */
    public final void deleteFile() {
        isRecordingFile = false;
        try {
            String DELETE_TITLE = this.getResources().getString(R.string.delete_file_title);
            String DELETE_MESSAGE = this.getResources().getString(R.string.delete_file_message);

            int selectedIndex = fileAdapter.getSelectedPosition();
            String fileName = fileAdapter.getFiles().get(selectedIndex).getFile().getPath();
            String recFile = RecorderService.getCurrentFilePath();

            if (recFile != null && fileName != null && recFile.equalsIgnoreCase(fileName)) {
                if (RecorderService.isRecording()) {
                    showWarning(this.getResources().getString(R.string.delete_warning_recording));
                    return;
                } else
                    isRecordingFile = true;
            }

            if (fileName != null) {
                final boolean file_delete_is_recording = isRecordingFile;
                String relativePath = fileName.replaceFirst(Pattern.quote(recordDirectory), "");
                // Example: the message text followed by a space and "/a.3gpp" for a file directly
                // inside recordDirectory.
                DELETE_MESSAGE = DELETE_MESSAGE + " " + relativePath;
                deleteDialog = new AlertDialog.Builder(this)
                        .setTitle(DELETE_TITLE)
                        .setMessage(DELETE_MESSAGE)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(android.R.string.yes), new DeleteConfirmListener(this, fileName, file_delete_is_recording))
                        .setNegativeButton(getResources().getString(android.R.string.no), new DeleteCancelListener(this))
                        .create();
                deleteDialog.show();
            } else
                showWarning(this.getResources().getString(R.string.delete_file_no_file));
        } catch (Exception e) {
            showDialog(this.getResources().getString(R.string.title_warning), context.getResources().getString(R.string.error_to_delete_file));
            e.printStackTrace();
        }
    }

    /**
     * Undoes the three registrations made in onCreate as soon as the screen finishes; onDestroy
     * undoes them too, for a screen destroyed without finish(), as on rotation.
     */
    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // stopIfPlaying still runs after the default back handling has finished the activity.
        super.onBackPressed();
        fileAdapter.stopIfPlaying();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        try {
            setContentView(R.layout.activity_player);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_activity);
            // context and activity both point at this instance; the adapter and the listeners
            // receive or read them.
            context = this;
            activity = this;
            inflater = getLayoutInflater();
            settingsButton = (ImageView) findViewById(R.id.img_bar_settings);
            mainBody = (LinearLayout) findViewById(R.id.rl_main_body);
            // The file list lives in an inflated child layout that is swapped into mainBody below,
            // so its ListView is found through fileListView and not through the activity.
            fileListView = inflater.inflate(R.layout.child_list_file, null);

            ImageView giftButton = (ImageView) findViewById(R.id.img_bar_gift);
            giftButton.setOnClickListener(new PlayerGiftClickListener(this));

            bottomBody = (LinearLayout) findViewById(R.id.rl_bottom_body);
            buttonsView = inflater.inflate(R.layout.child_buttons_player, null);
            adView = (AdView) findViewById(R.id.adView);
            bottomBody.addView(buttonsView);

            // Read once per creation, so a directory changed in settings shows only after this
            // screen is created again.
            recordDirectory = SoundRecorderPreferenceActivity.getRecordDirectory(context);

            prefs = this.getApplicationContext().getSharedPreferences(moreAppKey, Context.MODE_PRIVATE);
            hasVotedApp = prefs.getBoolean(voteAppValueKey, false);
            hasClickedMoreApp = prefs.getBoolean(moreAppValueKey, false);
            prefsEditor = prefs.edit();
            openCount = prefs.getInt(recordCountKey, 0);
            remainFormat = this.getString(R.string.timer_format_remain);


            try {
                fileList = (ListView) fileListView.findViewById(R.id.list_file);
                deleteButton = (ImageButton) findViewById(R.id.btn_player_delete);
                editButton = (ImageButton) findViewById(R.id.btn_player_edit);
                sendButton = (ImageButton) findViewById(R.id.btn_player_send);
                // Clearing mainBody first leaves the list layout as its only child.
                mainBody.removeAllViews();
                mainBody.addView(fileListView);
                File importedFile = new File(recordDirectory);

                // Init file adapter
                fileAdapter = new RecordingListAdapter(activity, context, importedFile, mediaPlayer);
                fileList.setAdapter(fileAdapter);

                // Delete, send and edit are enabled only when the directory has at least one file;
                // an empty list leaves all three disabled.
                if (fileAdapter.getFiles().size() > 0) {
                    deleteButton.setEnabled(true);
                    sendButton.setEnabled(true);
                    editButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                    sendButton.setEnabled(false);
                    editButton.setEnabled(false);
                }
                // Scrolls the list to the adapter's selected position.
                fileList.setSelection(fileAdapter.getSelectedPosition());
                fileAdapter.notifyDataSetChanged();

                settingsButton.setOnClickListener(new PlayerBackClickListener(this));
                deleteButton.setOnClickListener(new PlayerDeleteClickListener(this));
                editButton.setOnClickListener(new PlayerRenameClickListener(this));
                //Share file
                sendButton.setOnClickListener(new ShareClickListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered with the local manager, so only in-process broadcasts arrive. The
            // matching unregister is in finish() and onDestroy().
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(ActCode.PLAYBACK_ACTION));
            LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(ActCode.COMMAND_ACTION));
            LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter(ActCode.resetAction));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        //refresh file view
        fileAdapter.notifyDataSetChanged();
        try {
            adView = (AdView) findViewById(R.id.adView);
            // The banner starts GONE, and PlayerAdListener handles its callbacks.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new PlayerAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Stored counts 0, 1 and 2 are rewritten as the count plus one. At 3 the count becomes
            // 6 and the rate screen opens, and any value above 3 does nothing. Example: the fourth
            // open reads 3, writes 6 and shows the prompt, and every later open reads 6 and skips
            // it.
            openCount = prefs.getInt(recordCountKey, 0);
            if (openCount <= 3)
                if (openCount == 3) {
                    prefsEditor.putInt(recordCountKey, 6);
                    prefsEditor.commit();
                    AppSelfLib.showRateActivityNewStyleHighScore(context, "feedback@mail.example", getString(R.string.app_name));
                } else {
                    prefsEditor.putInt(recordCountKey, openCount + 1);
                    prefsEditor.commit();
                }
        } catch (Exception e) {

        }
    }

    /**
     * Destroys the banner before stopping playback through the adapter and removing the receivers.
     */
    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        fileAdapter.stopIfPlaying();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner pauses and resumes with the activity, and onResume also redraws the list from
        // the adapter's current data.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume();
        fileAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    //BroadCast for a selection or playback change
    private BroadcastReceiver refreshReceiver = new PlayerRefreshReceiver(this);
    /**
     * Like the other two receivers, it is created when the instance is constructed, so it exists
     * before onCreate registers it for COMMAND_ACTION; each receiver keeps this activity.
     */
    private BroadcastReceiver commandReceiver = new PlayerCommandReceiver(this);
    //BroadCast for a saved recording
    private BroadcastReceiver reloadReceiver = new PlayerResetReceiver(this);

}
