/*
 * Runs live hearing as a foreground service. onStartCommand picks the action from the intent:
 * startHearing sets up the audio objects and the worker, startRecording opens the file,
 * stopRecording patches the header sizes and closes it, and stopAll tears everything down and ends
 * the service. fileLock guards wavFile between the main thread and the worker. Audio reaches the
 * file only while the worker runs, so a recording started without hearing holds only the header.
 */
package voicerecording.livehearing.hearingamplifier.sss;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.recorder.NotificationHelper;
import app.recorder.PrefKeys;
import voicerecording.livehearing.hearingamplifier.R;

/**
 * Live hearing: plays the microphone straight back through an AudioTrack on a worker thread, and
 * on request records the same sound into a WAV file in the folder the recording list shows.
 */
public class AaForegroundService extends Service {
    private static final String CHANNEL_ID = "live_hearing";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Prefixed with the class name; the notification's Stop action sends it back to
     * onStartCommand.
     */
    private static final String ACTION_STOP = AaForegroundService.class.getName() + ".STOP";
    /**
     * One rate for the microphone, the playback track and the WAV header, so the three always
     * agree.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * The header's size; stopRecording takes the audio data length as file length minus this.
     */
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * The playing track while hearing runs, null otherwise. The screens attach their loudness
     * enhancer and equalizer to its audio session.
     */
    public static volatile AudioTrack audioTrack;
    /**
     * Elapsed recording time, updated every second on the main thread while recording.
     */
    public static final MutableLiveData<String> displayedTimeLiveData = new MutableLiveData<>();

    private static volatile boolean recording;

    /**
     * Main-looper handler, so clockTick runs on the main thread, where LiveData.setValue must be
     * called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object fileLock = new Object();
    private volatile boolean hearing;
    private AudioRecord audioRecord;
    private Thread worker;
    private RandomAccessFile wavFile; // guarded by fileLock
    /**
     * Taken from elapsedRealtime, which keeps counting through deep sleep and is not changed by
     * wall-clock edits.
     */
    private long recordingStart;

    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            displayedTimeLiveData.setValue(
                    NotificationHelper.formatElapsedTime(SystemClock.elapsedRealtime() - recordingStart));
            // Reposts itself every second until stopRecording removes it; e.g. 65000 ms since
            // start shows as 01:05.
            handler.postDelayed(this, 1000);
        }
    };

    public static boolean isRecording() {
        return recording;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String startKey = PrefKeys.INSTANCE.getStartKey();
        String recordingKey = PrefKeys.INSTANCE.getRecordingKey();
        // Checked in this order: the stop action first, then the start extra, then the recording
        // extra, so an intent carrying both extras acts only on the start one.
        if (ACTION_STOP.equals(intent.getAction())) {
            stopAll();
            // setPackage limits the stop broadcast to this app's own receivers.
            sendBroadcast(new Intent(PrefKeys.INSTANCE.getStopHearingKey()).setPackage(getPackageName()));
        } else if (intent.hasExtra(startKey)) {
            if (intent.getBooleanExtra(startKey, false)) {
                startHearing();
            } else {
                stopAll();
            }
        } else if (intent.hasExtra(recordingKey)) {
            if (intent.getBooleanExtra(recordingKey, false)) {
                startRecording();
            } else {
                stopRecording();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Recording is stopped first so its header is patched and the file closed before the
        // worker and audio objects are torn down.
        stopRecording();
        stopHearing();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void startHearing() {
        // Enters the foreground, declaring the microphone type, before any audio object is
        // created.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        // Takes the larger minimum so one buffer size suits both objects; at 16-bit mono each 2
        // bytes of it are one sample.
        int bufferSize = Math.max(
                AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // The music stream, so the volume dial on the main screen controls what is heard.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        record.startRecording();
        track.play();
        audioRecord = record;
        audioTrack = track;
        // hearing is set before worker.start, otherwise the loop's first check would see false and
        // the thread would end at once.
        hearing = true;
        worker = new Thread(() -> pipeAudio(record, track, new byte[bufferSize]), "live-hearing");
        worker.start();
        // The main screen re-applies the saved boost and equalizer to the new session.
        sendBroadcast(new Intent(PrefKeys.INSTANCE.getDataChangesKey()).setPackage(getPackageName()));
    }

    /**
     * Worker thread: reads blocks from the microphone and plays each one at once, appending it to
     * the WAV file while recording.
     */
    private void pipeAudio(AudioRecord record, AudioTrack track, byte[] buffer) {
        while (hearing) {
            int read = record.read(buffer, 0, buffer.length);
            // A negative count is an AudioRecord error code; it ends the loop while hearing is
            // still true.
            if (read < 0) {
                break;
            }
            // In stream mode this write blocks until the track accepts the block, which paces the
            // loop.
            track.write(buffer, 0, read);
            // Holding the lock means stopRecording cannot close the file partway through a write;
            // a failed write drops that block and the loop goes on.
            synchronized (fileLock) {
                if (wavFile != null) {
                    try {
                        wavFile.write(buffer, 0, read);
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void stopHearing() {
        // Returns at once if hearing never started, so both stopAll and onDestroy may call it.
        if (audioRecord == null) {
            return;
        }
        hearing = false;
        // Stopping the record first lets a blocked read return, so the worker can end.
        audioRecord.stop();
        try {
            // Waits for the worker to leave its loop, so it never uses the record or track after
            // they are released below.
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioTrack.release();
        audioRecord = null;
        audioTrack = null;
        worker = null;
    }

    private void stopAll() {
        stopRecording();
        stopHearing();
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        // The service ends itself after dropping the notification, so the notification's Stop and
        // a false start extra both end it.
        stopSelf();
    }

    @SuppressWarnings("deprecation")
    private void startRecording() {
        // Uses the first external media dir with a subfolder named after the app; mkdirs just
        // returns false when it already exists.
        File folder = new File(getExternalMediaDirs()[0], getString(R.string.appName));
        folder.mkdirs();
        // Names have one-second resolution, so two recordings started in the same second share a
        // name.
        String name = "Recording_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav";
        synchronized (fileLock) {
            try {
                RandomAccessFile file = new RandomAccessFile(new File(folder, name), "rw");
                // Truncates any existing file of that name before the header is written.
                file.setLength(0);
                // The sizes are placeholders until stopRecording patches them.
                file.write(wavHeader());
                wavFile = file;
            } catch (IOException e) {
                // Returning here leaves recording false and no clock running.
                return;
            }
        }
        recording = true;
        recordingStart = SystemClock.elapsedRealtime();
        displayedTimeLiveData.setValue(NotificationHelper.formatElapsedTime(0));
        // Shows 00:00 at once; clockTick then refreshes the time every second.
        handler.postDelayed(clockTick, 1000);
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(clockTick);
        synchronized (fileLock) {
            try {
                // For ten seconds: 44100 samples times 2 bytes times 10 is 882000 data bytes in an
                // 882044-byte file. The int cast holds for data below 2^31 bytes.
                int dataSize = (int) (wavFile.length() - WAV_HEADER_SIZE);
                // Offset 4 is the RIFF chunk size, the whole file less its first 8 bytes, which is
                // data plus 36; 882036 in the example.
                wavFile.seek(4);
                wavFile.write(littleEndian(dataSize + 36));
                wavFile.seek(40);
                wavFile.write(littleEndian(dataSize));
                wavFile.close();
            } catch (IOException ignored) {
            }
            // Cleared even if patching failed, so the worker stops appending.
            wavFile = null;
        }
    }

    /**
     * A 44-byte header for 16-bit mono PCM at SAMPLE_RATE, with both sizes 0.
     */
    private static byte[] wavHeader() {
        // Byte rate is 44100 times 2 bytes per sample, 88200; block align is 2 bytes per mono
        // frame.
        return ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1) // PCM
                .putShort((short) 1) // mono
                .putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2) // byte rate
                .putShort((short) 2) // block align
                .putShort((short) 16) // bits per sample
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .array();
    }

    /**
     * Low byte first, as WAV requires; 36 becomes 24 00 00 00 in hex.
     */
    private static byte[] littleEndian(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.appName), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping Stop delivers ACTION_STOP to onStartCommand; FLAG_IMMUTABLE is required for
        // PendingIntents from API 31.
        PendingIntent stopIntent = PendingIntent.getService(this, 0,
                new Intent(this, AaForegroundService.class).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle(getString(R.string.appName))
                .setContentText("Live hearing is on")
                .setOngoing(true)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", stopIntent)
                .build();
    }
}
