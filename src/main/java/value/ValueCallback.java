package value;

/**
 * The key that Callback.onResult hands on with its data.
 */
public interface ValueCallback {
}
