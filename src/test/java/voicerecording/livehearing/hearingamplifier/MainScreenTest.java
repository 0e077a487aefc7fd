/*
 * Robolectric tests of the main screen and the foreground service behind it: hearing, recording to
 * a WAV file, the notification's Stop, permission answers, the volume and boost knobs, volume
 * keys, the back press and its rating dialog. A fake microphone returns SAMPLE bytes, and an audio
 * listener keeps the last buffer the track played. The helpers play Android's part. startHearing
 * taps Hearing, builds the service from the resulting intent with start ID 1, and deliver sends
 * later intents to that same service with start ID 2. startRecording must follow startHearing,
 * since it uses the screen and the service that startHearing leaves.
 */
package voicerecording.livehearing.hearingamplifier;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.recorder.NotificationHelper;
import app.recorder.PrefKeys;
import app.recorder.PrefsStore;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import voicerecording.livehearing.hearingamplifier.sss.AaForegroundService;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaStarterActivity;
import voicerecording.livehearing.hearingamplifier.vv.seekhandler.crollerTest.Croller;

/** The main screen: hearing, recording, the notification's Stop, permissions, knobs, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every microphone read is filled with this byte, so played audio and the end of a written
     * file can be recognised.
     */
    private static final byte SAMPLE = 0x2A;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the audio listener on the playback thread and polled by the test thread, so it is
     * volatile to make the latest buffer visible.
     */
    private volatile byte[] played;
    private MaStarterActivity screen;
    private ActivityController<MaStarterActivity> controller;
    private ServiceController<AaForegroundService> service;
    private File wav;

    @Before
    public void microphone() {
        // The microphone hears a steady SAMPLE, a block every few ms as a device would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, SAMPLE);
                // Pauses 5 ms per read so the capture loop runs at a device-like pace instead of
                // spinning.
                LockSupport.parkNanos(5_000_000);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played = data);
    }

    @After
    public void stopService() {
        if (service != null) {
            // The service is built separately from the activity, so it is destroyed here to end it
            // before the next test.
            service.destroy();
        }
        if (wav != null) {
            wav.delete(); // the folder outlives a test
        }
    }

    private MaStarterActivity open() {
        // Keeps both the activity and its controller: enhancer reads the activity, and one test
        // later destroys the screen through the controller.
        return screen = (controller = Robolectric.buildActivity(MaStarterActivity.class).setup()).get();
    }

    private Intent nextServiceIntent() {
        // Takes the next started service intent from Robolectric's queue, or null when none is
        // left.
        return shadowOf(app).getNextStartedService();
    }

    /** Taps Hearing with both permissions and does Android's part: delivers the start, lists it running. */
    private AaForegroundService startHearing() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, POST_NOTIFICATIONS);
        open().binding.btnHearing.performClick();
        Intent start = nextServiceIntent();
        // The start extra set to true marks this as a start rather than a stop.
        assertTrue(start.getBooleanExtra(PrefKeys.startKey, false));
        service = Robolectric.buildService(AaForegroundService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, AaForegroundService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(info));
        return service.get();
    }

    private void deliver(Intent intent) {
        // Each later command goes to the same service instance as the first.
        service.withIntent(intent).startCommand(0, 2);
    }

    private File startRecording() {
        // Adding external storage gives getExternalMediaDirs a folder to return.
        ShadowEnvironment.addExternalDir("sdcard"); // a device's shared storage
        idle(1); // the record button ignores taps within 1 s of the last (time starts at 0 here)
        screen.binding.btnRecord.performClick();
        Intent record = nextServiceIntent();
        assertTrue(record.getBooleanExtra(PrefKeys.recordingKey, false));
        deliver(record);
        // The recording is expected to be the only file in a folder named after the app, inside
        // the first media directory.
        File[] files = new File(app.getExternalMediaDirs()[0], app.getString(R.string.appName)).listFiles();
        assertEquals(1, files.length);
        return wav = files[0];
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 * 10 ms = 5 s, then fails if the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Checks the standard 44-byte PCM WAV header. The RIFF size at offset 4 is the file length
     * minus 8, the sample rate at 24 is 44100, and the data size at 40 is the length minus 44. The
     * file's last byte must be SAMPLE, which shows the captured audio was written after the
     * header.
     */
    private static void assertCompleteWav(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertEquals(bytes.length - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8));
        assertEquals(44100, b.getInt(24));
        assertEquals("data", new String(bytes, 36, 4));
        assertEquals(bytes.length - 44, b.getInt(40));
        assertTrue(bytes.length > 44);
        assertEquals(SAMPLE, bytes[bytes.length - 1]);
    }

    @Test
    public void hearingPlaysTheMicrophoneInTheForegroundUntilTappedAgain() throws Exception {
        AaForegroundService hearing = startHearing();
        assertTrue(screen.binding.btnHearing.isSelected());
        assertTrue(shadowOf(hearing).isLastForegroundNotificationAttached());
        assertEquals("Live hearing is on", shadowOf(hearing).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Playback runs on its own thread, so the test waits until the microphone's bytes have
        // actually been played.
        waitFor(() -> played != null && played.length > 0 && played[0] == SAMPLE);
        // The service is expected to announce itself with a broadcast whose action is
        // dataChangesKey.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> PrefKeys.dataChangesKey.equals(i.getAction())));

        screen.binding.btnHearing.performClick();
        Intent stop = nextServiceIntent();
        // A second tap sends the start extra as false, which the service treats as a stop.
        assertFalse(stop.getBooleanExtra(PrefKeys.startKey, true));
        deliver(stop);
        assertNull(AaForegroundService.audioTrack);
        assertTrue(shadowOf(hearing).isStoppedBySelf());
        assertFalse(screen.binding.btnHearing.isSelected());
    }

    @Test
    public void recordingWritesAGrowingWavWhileTheClockCountsAndFinishesItsHeader() throws Exception {
        startHearing();
        File wav = startRecording();
        long size = wav.length();
        // The file must grow while the recording runs.
        waitFor(() -> wav.length() > size);
        // Two seconds of looper time should move the record clock to 00:02.
        idle(2);
        assertEquals("00:02", screen.binding.tvRecordTime.getText().toString());

        screen.binding.btnRecord.performClick();
        Intent stop = nextServiceIntent();
        assertFalse(stop.getBooleanExtra(PrefKeys.recordingKey, true));
        deliver(stop);
        assertFalse(AaForegroundService.isRecording());
        assertCompleteWav(wav);
    }

    @Test
    public void notificationStopEndsHearingAndResetsTheScreen() {
        AaForegroundService hearing = startHearing();
        Notification.Action action = shadowOf(hearing).getLastForegroundNotification().actions[0];
        assertEquals("Stop", action.title.toString());
        // The Stop action's PendingIntent is delivered straight to the service, as a tap on it
        // would be.
        deliver(shadowOf(action.actionIntent).getSavedIntent());
        assertNull(AaForegroundService.audioTrack);
        assertTrue(shadowOf(hearing).isStoppedBySelf());

        // Runs the main-thread work queued by the stop so the screen can reset its views.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.binding.btnHearing.isSelected());
        assertEquals(View.VISIBLE, screen.binding.llDisableClick.getVisibility());
        assertEquals(View.INVISIBLE, screen.binding.hearingIndicator.getVisibility());
    }

    @Test
    public void hearingAsksForPermissionsThenStartsOrPointsToTheSettings() {
        MaStarterActivity main = open();
        main.binding.btnHearing.performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Both permissions are asked for together, and no service starts before the answer
        // arrives.
        assertArrayEquals(new String[] {RECORD_AUDIO, POST_NOTIFICATIONS}, asked);
        assertNull(nextServiceIntent());

        // 890 is the request code the screen answers to. A full grant is expected to start
        // hearing.
        main.onRequestPermissionsResult(890, asked, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(nextServiceIntent().getBooleanExtra(PrefKeys.startKey, false));

        // A full denial starts nothing and instead opens the EasyPermissions settings holder,
        // whose dialog asks the user to grant the permissions in the settings.
        main.onRequestPermissionsResult(890, asked, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(nextServiceIntent());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permissions Required",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** Presses at the given angle (degrees, clockwise from 3 o'clock) around the knob's centre. */
    private static MotionEvent at(Croller knob, int action, double degrees) {
        double r = Math.toRadians(degrees);
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f;
        // The point lies on an ellipse reaching the view's edges. Since the screen's y axis points
        // down, the angle runs clockwise, matching the knob's own atan2.
        return MotionEvent.obtain(0, 0, action, cx + cx * (float) Math.cos(r), cy + cy * (float) Math.sin(r), 0);
    }

    private static void turn(Croller knob, double from, double to) {
        // Down and move both set progress from their angle, and up only ends the tracking, so the
        // knob ends at the to angle.
        knob.dispatchTouchEvent(at(knob, MotionEvent.ACTION_DOWN, from));
        knob.dispatchTouchEvent(at(knob, MotionEvent.ACTION_MOVE, to));
        knob.dispatchTouchEvent(at(knob, MotionEvent.ACTION_UP, to));
    }

    @Test
    public void knobsSetTheVolumeAndBoostAndVolumeKeysStepTheKnob() {
        MaStarterActivity main = open();
        AudioManager audio = app.getSystemService(AudioManager.class);
        Croller volume = main.binding.volumeCroller;
        assertEquals(14, volume.getMax()); // one below the stream's 15

        turn(volume, 180, 0); // 205 of the 230 degrees: 12 of 14
        assertEquals(12, volume.getProgress());
        // The knob's value goes straight to the music stream volume, and the circular bar mirrors
        // it.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(12, main.binding.mCircularSeekBar.getProgress());

        turn(main.binding.boostCroller, 180, -90); // half way: 2500 of 5000
        // 180 to -90 degrees: an offset of 115 gives 115 / 230 * 5000 = 2500, saved under
        // boostValueKey.
        assertEquals(2500, new PrefsStore(app).getInt(PrefKeys.boostValueKey, 0));

        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        // Each volume key press steps both the knob and the stream by one.
        assertEquals(13, volume.getProgress());
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(12, volume.getProgress());
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private LoudnessEnhancer enhancer() throws Exception {
        // The enhancer is a private field, so it is read through reflection.
        Field field = MaStarterActivity.class.getDeclaredField("loudnessEnhancer");
        field.setAccessible(true);
        return (LoudnessEnhancer) field.get(screen);
    }

    /** A released effect throws on use. */
    private static boolean released(AudioEffect effect) {
        try {
            effect.getEnabled();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void boostKnobReleasesEachEnhancerItReplacesAndTheLastWithTheScreen() throws Exception {
        startHearing();
        shadowOf(Looper.getMainLooper()).idle(); // the service's DataChanges applies the saved boost
        LoudnessEnhancer first = enhancer();
        // Turning the boost knob is expected to replace the enhancer, release the old one and give
        // the new one the knob's gain.
        turn(screen.binding.boostCroller, 180, -90);
        LoudnessEnhancer last = enhancer();
        assertTrue(released(first));
        assertFalse(released(last));
        assertEquals(2500f, last.getTargetGain(), 0);
        // Destroying the screen must release the enhancer that is current at that point.
        controller.destroy();
        assertTrue(released(last));
    }

    private static void key(MaStarterActivity main, int code) {
        // Calls onKeyDown directly instead of dispatching the event through the window.
        main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void pressBack(MaStarterActivity main) {
        // Both down and up are sent, because the activity's back handling runs on the key-up
        // event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backFirstAsksForARatingThenMovesTheTaskToTheBack() {
        MaStarterActivity main = open();
        // The first back press shows the rating dialog instead of leaving. The dialog records its
        // first showing and a show count of 1.
        pressBack(main);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        SharedPreferences rater = main.getSharedPreferences("app_rater", 0);
        assertNotEquals(0L, rater.getLong("first_launch_date_time", 0L));
        assertEquals(1, rater.getInt("total_launch_count", 0));

        // Rate is expected to open the app's store page and close the dialog.
        rate.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(rate.isShowing());

        pressBack(main);
        // A second back press opens no new dialog; it moves the task to the back, and the activity
        // keeps running.
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void elapsedTimeShowsHoursOnlyFromAnHourOn() {
        // 3,599,999 ms is just under an hour, so it shows as 59:59. 3,605,000 ms is 1 h 0 min 5 s,
        // so it shows as 01:00:05.
        assertEquals("59:59", NotificationHelper.formatElapsedTime(3_599_999));
        assertEquals("01:00:05", NotificationHelper.formatElapsedTime(3_605_000));
    }

    @Test
    public void knobAndVolumeKeysStopAtBothEnds() {
        MaStarterActivity main = open();
        Croller volume = main.binding.volumeCroller;
        // 60 degrees gives an offset of 265, which lies in the gap short of its 295 midpoint, so
        // the knob snaps to the end at 14. Volume up cannot go past 14.
        turn(volume, 180, 60); // in the bottom gap, nearer the end
        assertEquals(14, volume.getProgress());
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(14, volume.getProgress());

        // 120 degrees gives an offset of 325, which lies past the gap's midpoint, so the knob
        // snaps to 0. Volume down cannot go below 0.
        turn(volume, 180, 120); // in the gap, nearer the start
        assertEquals(0, volume.getProgress());
        key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, volume.getProgress());
    }

    @Test
    public void stoppingHearingMidRecordingStillFinishesTheFileAndResetsRecord() throws Exception {
        AaForegroundService hearing = startHearing();
        File wav = startRecording();
        // A length above 44 means audio data has been written after the header.
        waitFor(() -> wav.length() > 44);
        // Pressing the notification's Stop while recording must still close the file with a
        // complete header.
        deliver(shadowOf(shadowOf(hearing).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent());
        assertFalse(AaForegroundService.isRecording());
        assertCompleteWav(wav);

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.binding.btnRecord.isSelected());
        assertEquals(View.INVISIBLE, screen.binding.tvRecordTime.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording is stopped and saved"));
    }

    @Test
    public void partialOrInterruptedPermissionAnswersDoNotStartHearing() {
        MaStarterActivity main = open();
        String[] asked = {RECORD_AUDIO, POST_NOTIFICATIONS};
        // An empty result array, as from an interrupted request, and a partial grant must both
        // start nothing.
        main.onRequestPermissionsResult(890, asked, new int[0]);
        main.onRequestPermissionsResult(890, asked, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertNull(nextServiceIntent());
        assertFalse(main.binding.btnHearing.isSelected());
    }

    @Test
    public void rateDialogReturnsAfterADayUntilShownFiveTimesOrRefusedThrice() {
        MaStarterActivity main = open();
        // One millisecond more than 24 hours before now.
        long dayAgo = System.currentTimeMillis() - 86_400_001L;
        SharedPreferences rater = main.getSharedPreferences("app_rater", 0);
        // A show count of 5 with the last showing a day ago is expected to bring the dialog back,
        // and the dialog raises the count to 6.
        rater.edit().putLong("first_launch_date_time", 1L).putLong("launch_date_time", dayAgo)
                .putInt("total_launch_count", 5).commit();
        pressBack(main);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        ShadowDialog.getLatestDialog().dismiss();
        // The last showing is put a day back again. A show count of 6 is expected to keep the
        // dialog away.
        rater.edit().putLong("launch_date_time", dayAgo).commit(); // a day on, shown 6 times
        pressBack(main);
        // Three refusals are expected to keep the dialog away even with a low show count.
        rater.edit().putInt("total_launch_count", 1).putInt("never_count", 3).commit();
        pressBack(main);
        // Across all three presses only the first dialog was shown, and the later presses moved
        // the task to the back.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
