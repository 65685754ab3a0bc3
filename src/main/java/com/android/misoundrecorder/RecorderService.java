/*
 * Shares the recording state between the capture thread and the screens through static fields,
 * which Recorder and the UI read and write directly. A start command with action_type
 * ACTION_RECORDING_STARTED posts the notification, starts relaying phone call states as local
 * broadcasts, and registers for Recorder's state broadcast. The first broadcast with is_recording
 * false tears both down and stops the service, and onDestroy does the same teardown again.
 */
package com.android.misoundrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.app.studio.voicerecord.MainActivity;
import com.app.studio.voicerecord.R;

/**
 * Holds the process-wide recording state that every screen reads, and while a recording runs
 * keeps its ongoing notification and a phone-call listener that asks the main screen to pause.
 * Both end when the Recorder reports the end of the recording.
 */
public class RecorderService extends Service {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;

    /** The "action_type" that MainActivity sends once a recording has started. */
    public static final int ACTION_RECORDING_STARTED = 3;
    public static final int NOTIFICATION_ID = 62343238;
    private static final String CHANNEL_ID = "recording";

    /**
     * Volatile because the capture thread writes it in its finally block while the UI thread reads
     * it.
     */
    public static volatile int recordState = STATE_STOPPED;
    public static volatile boolean isPaused = false;
    /** Seconds recorded so far, counted by the main screen's timer. */
    public static int elapsedTime = 0;
    private static String currentFilePath;

    private PhoneStateListener callListener;
    private final BroadcastReceiver recordingEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to true, so only an explicit end stops the service.
            if (!intent.getBooleanExtra("is_recording", true)) {
                endRecording();
                // stopSelf leads to onDestroy, which runs endRecording a second time. Both steps
                // tolerate that: the receiver is simply absent, the cancel repeats, and
                // callListener is already null.
                stopSelf();
            }
        }
    };

    /** True while a recording runs, paused or not. */
    public static boolean isRecording() {
        return recordState == STATE_RECORDING || recordState == STATE_PAUSED;
    }

    public static String getCurrentFilePath() {
        return currentFilePath;
    }

    /** Sets the current file, after a recording starts or the file is renamed. */
    public static void setCurrentFilePath(String filePath) {
        currentFilePath = filePath;
    }

    /** The current file was deleted: forget it. */
    public static void clearCurrentFilePath(Context context) {
        currentFilePath = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as action 0 and stops the service.
        int action = intent == null ? 0 : intent.getIntExtra("action_type", 0);
        if (action == ACTION_RECORDING_STARTED) {
            showNotification();
            listenToCalls();
            LocalBroadcastManager.getInstance(this).registerReceiver(recordingEndReceiver,
                    new IntentFilter(Recorder.RECORDING_BROADCAST));
            return START_NOT_STICKY;
        }
        // Every start command other than ACTION_RECORDING_STARTED stops the service at once.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Makes sure the notification and call listener go away even if no end broadcast arrived.
        endRecording();
        super.onDestroy();
    }

    /** Takes down the notification and the call listener. */
    private void endRecording() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recordingEndReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        if (callListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
            callListener = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O on, a notification needs a channel; creating one that already exists just
        // keeps it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_recording), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder.setSmallIcon(R.drawable.mic_recording)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getCurrentFilePath())
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private void listenToCalls() {
        // A second start command while recording does not add a second phone listener.
        if (callListener != null) {
            return;
        }
        callListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Relays each call state as the "call_state" extra of a local broadcast.
                Intent intent = new Intent("com.android.misoundrecorder.broadcast.call.listener");
                intent.putExtra("call_state", state);
                LocalBroadcastManager.getInstance(RecorderService.this).sendBroadcast(intent);
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
