package voicerecording.livehearing.hearingamplifier;

/**
 * What the Android Gradle plugin would generate for this app.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "voicerecording.livehearing.hearingamplifier";
}
