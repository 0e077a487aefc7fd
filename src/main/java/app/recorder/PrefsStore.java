/*
 * Reads and writes the recorder's settings in the app's default SharedPreferences under key names
 * from PrefKeys. Each setter opens a fresh editor, puts one value and persists it through
 * saveEditor before returning.
 */
package app.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {
    private SharedPreferences preferences;
    private Context context;

    public PrefsStore(Context context) {
        this.context =  context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    /**
     * A flag never stored reads as false, so on a fresh store auto-recording, declaimer acceptance
     * and screen dim are all off.
     */
    public boolean isAutoRecording() {
        return getBoolean(PrefKeys.INSTANCE.getAutoRecordingKey(), false);
    }
    public boolean isDeclaimerAccepted() {
        return getBoolean(PrefKeys.INSTANCE.getDeclaimerAcceptKey(), false);
    }
    public boolean isScreenDim() {
        return getBoolean(PrefKeys.INSTANCE.getScreenDimKey(), false);
    }
    public boolean getBoolean(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    /**
     * Returns defaultValue when the key is absent: getInt(PrefKeys.audioEq60Key,
     * PrefKeys.audioEq60Value) on a fresh store gives 1800.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        saveEditor(editor);
    }
    public void setAutoRecording(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PrefKeys.INSTANCE.getAutoRecordingKey(), value);
        saveEditor(editor);
    }
    public void setDeclaimerAccepted(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PrefKeys.INSTANCE.getDeclaimerAcceptKey(), value);
        saveEditor(editor);
    }
    public void setScreenDim(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PrefKeys.INSTANCE.getScreenDimKey(), value);
        saveEditor(editor);
    }

    /**
     * commit writes synchronously, so the value is persisted by the time a setter returns; its
     * success flag is not checked before apply is called on the same editor.
     */
    private void saveEditor(SharedPreferences.Editor editor) {
        editor.commit();
        editor.apply();
    }
}
