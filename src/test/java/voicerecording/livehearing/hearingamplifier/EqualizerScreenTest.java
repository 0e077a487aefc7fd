/*
 * Robolectric tests of the equalizer screen. A shadow Equalizer reports a band level range of
 * -1500..1500 millibels, so each 0..3000 bar maps to a band level of progress - 1500. Bars start
 * from the saved levels. Only user drags reach the equalizer, and releasing a bar saves the
 * values. Reset writes the defaults to the preferences, the bars and the bands. Without the
 * service's static AudioTrack, the screen shows its not-supported message instead of the panels.
 */
package voicerecording.livehearing.hearingamplifier;

import static org.junit.Assert.assertEquals;

import android.media.*;
import android.media.audiofx.*;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.*;
import java.util.Optional;

import app.recorder.PrefKeys;
import app.recorder.PrefsStore;
import databinding.ActivityEquBinding;
import voicerecording.livehearing.hearingamplifier.sss.AaForegroundService;
import voicerecording.livehearing.hearingamplifier.uu.aa.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerScreenTest.DeviceEqualizer.class)
public class EqualizerScreenTest {
    /** An equalizer whose bands span -1500..1500 mB, as a device reports (Robolectric's is 0..0). */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Holds the most recently created shadow, so a test can reach the Equalizer the screen
         * built.
         */
        static DeviceEqualizer last;
        @RealObject Equalizer equalizer;

        public DeviceEqualizer() {
            last = this;
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Only a request for PARAM_LEVEL_RANGE, encoded as the bytes of its int ID, gets the
            // device range; every other parameter falls back to Robolectric's default.
            if (!parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
                return super.getDefaultParameter(parameter);
            }
            // The range is returned as two shorts in native byte order: the minimum at offset 0
            // and the maximum at offset 2.
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                    .putShort(0, (short) -1500).putShort(2, (short) 1500));
        }
    }

    private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());

    private MaEquActivity open() {
        return SettingsScreenTest.open(SettingsScreenTest.start(MaStarterActivity.class),
                R.id.btnEqualizer, MaEquActivity.class);
    }

    @After
    public void releaseTrack() {
        // The track sits in a static field, so it is released and cleared here. Otherwise the next
        // test would see hearing as still active.
        if (AaForegroundService.audioTrack != null) AaForegroundService.audioTrack.release();
        AaForegroundService.audioTrack = null;
    }

    @Test
    public void barsStartFromSavedLevelsApplyDragsSaveOnReleaseAndReset() {
        // Putting a live track in the service's static field makes the screen treat hearing as
        // running, which lets it build the equalizer.
        AaForegroundService.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        // A saved 60 Hz value of 1000 should give a bar at 1000 and a band level of 1000 - 1500 =
        // -500.
        prefs.setInt(PrefKeys.audioEq60Key, 1000);
        MaEquActivity equ = open();
        ActivityEquBinding b = equ.binding;
        SeekBar[] bars = {b.seekBar60, b.seekBar230, b.seekBar910, b.seekBar3_6k, b.seekBar14k};
        Equalizer eq = DeviceEqualizer.last.equalizer;
        // Every bar spans 3000, the width of the reported level range.
        for (SeekBar bar : bars) assertEquals(3000, bar.getMax());
        assertEquals(1000, bars[0].getProgress());
        // Example: the 230 Hz bar is expected at 1500, the middle of its range.
        assertEquals(1500, bars[1].getProgress());
        assertEquals(-500, eq.getBandLevel((short) 0));

        // A change made from code leaves the band level at 0, so only changes marked as from the
        // user are applied.
        bars[2].setProgress(2500);
        assertEquals(0, eq.getBandLevel((short) 2));
        // With fromUser true, progress 2500 becomes a band level of 2500 - 1500 = 1000.
        equ.onProgressChanged(bars[2], 2500, true);
        assertEquals(1000, eq.getBandLevel((short) 2));
        // Releasing the bar saves its value; the untouched 230 Hz bar is expected to read 1500 in
        // storage afterwards.
        equ.onStopTrackingTouch(bars[2]);
        assertEquals(2500, prefs.getInt(PrefKeys.audioEq910Key, -1));
        assertEquals(1500, prefs.getInt(PrefKeys.audioEq230Key, -1));

        b.btnReset.performClick();
        assertEquals(PrefKeys.audioEq60Value, prefs.getInt(PrefKeys.audioEq60Key, -1));
        assertEquals(PrefKeys.audioEq60Value, bars[0].getProgress());
        // The reset band level follows the same rule: the default value minus 1500.
        assertEquals(PrefKeys.audioEq60Value - 1500, eq.getBandLevel((short) 0));
    }

    @Test
    public void withoutAHearingTrackTheEqualizerIsNotSupported() {
        // No track was set up in this test, so the screen is expected to show that the equalizer
        // is not supported.
        ActivityEquBinding b = open().binding;
        assertEquals(View.VISIBLE, b.tvNotSupported.getVisibility());
        assertEquals(View.INVISIBLE, b.eqPanel.getVisibility());
        assertEquals(View.INVISIBLE, b.eqBandsPanel.getVisibility());
    }
}
