package entry;

/**
 * A value that EntryCache holds by key.
 */
public class Entry {
}
