package app.cache;

/**
 * The load and file types that Callback.dispatchUpdate names.
 */
public interface ElementPath {
}
