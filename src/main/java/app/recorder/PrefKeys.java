/*
 * Central table of SharedPreferences key names plus one int for each AUDIO_EQ key, readable as
 * static fields or through getters on the single INSTANCE. PrefsStore looks up its flag keys
 * through INSTANCE getters, which return the static field as it stands at call time, so
 * reassigning a field changes what every later lookup sees.
 */
package app.recorder;

public final class PrefKeys {
    public static final PrefKeys INSTANCE = new PrefKeys();

    public static String autoRecordingKey = "AutoRecording";
    public static String screenDimKey = "ScreenDim";
    public static String declaimerAcceptKey = "DeclaimerAccept";
    public static String screenOffKey = "ScreenOff";
    public static String startKey = "Start";
    public static String recordingKey = "Recording";
    public static String dataChangesKey = "DataChanges";
    public static String boostValueKey = "BoostValue";
    public static String volumeValueKey = "VolumeValue";

    /**
     * The STOP_HEARING and AUDIO_EQ keys are upper case with underscores, unlike the camel-case
     * keys above; stored values are found only by the exact string, so renaming any key leaves
     * previously saved values unreachable.
     */
    public static String stopHearingKey = "STOP_HEARING";
    public static String audioEq60Key = "AUDIO_EQ_VALUE_60";
    /**
     * Each int follows the key sharing its suffix: the 60 and 14K entries hold 1800, the 230, 910
     * and 3_6K entries hold 1500.
     */
    public static int audioEq60Value = 1800;
    public static String audioEq230Key = "AUDIO_EQ_VALUE_230";
    public static int audioEq230Value = 1500;
    public static String audioEq910Key = "AUDIO_EQ_VALUE_910";
    public static int audioEq910Value = 1500;
    public static String audioEq3_6kKey = "AUDIO_EQ_VALUE_3_6K";
    public static int audioEq3_6kValue = 1500;
    public static String audioEq14kKey = "AUDIO_EQ_VALUE_14K";
    public static int audioEq14kValue = 1800;

    /**
     * The private constructor keeps INSTANCE the only object, and the getters are instance
     * methods, so callers reach them through INSTANCE.
     */
    private PrefKeys() {}

    public final String getAudioEq14kKey() {
        return audioEq14kKey;
    }

    public final int getAudioEq14kValue() {
        return audioEq14kValue;
    }

    public final String getAudioEq230Key() {
        return audioEq230Key;
    }

    public final int getAudioEq230Value() {
        return audioEq230Value;
    }

    public final String getAudioEq3_6kKey() {
        return audioEq3_6kKey;
    }

    public final int getAudioEq3_6kValue() {
        return audioEq3_6kValue;
    }

    public final String getAudioEq60Key() {
        return audioEq60Key;
    }

    public final int getAudioEq60Value() {
        return audioEq60Value;
    }

    public final String getAudioEq910Key() {
        return audioEq910Key;
    }

    public final int getAudioEq910Value() {
        return audioEq910Value;
    }

    public final String getAutoRecordingKey() {
        return autoRecordingKey;
    }

    public final String getBoostValueKey() {
        return boostValueKey;
    }

    public final String getDataChangesKey() {
        return dataChangesKey;
    }

    public final String getDeclaimerAcceptKey() {
        return declaimerAcceptKey;
    }

    public final String getRecordingKey() {
        return recordingKey;
    }

    public final String getScreenDimKey() {
        return screenDimKey;
    }

    public final String getScreenOffKey() {
        return screenOffKey;
    }

    public final String getStartKey() {
        return startKey;
    }

    public final String getStopHearingKey() {
        return stopHearingKey;
    }

    public final String getVolumeValueKey() {
        return volumeValueKey;
    }
}
