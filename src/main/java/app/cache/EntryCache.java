package app.cache;

import android.util.LruCache;

import entry.Entry;

/**
 * Shared cache of entries by key, holding at most 20 items.
 */
public class EntryCache {
    private static final EntryCache INSTANCE = new EntryCache();
    /**
     * The capacity of 20 is fixed here and shared by every user of getInstance().
     */
    private final LruCache<String, Entry> cache = new LruCache<>(20);

    /**
     * Package-private, so code in app.cache can create instances separate from the shared one.
     */
    EntryCache() {
    }

    public static EntryCache getInstance() {
        return INSTANCE;
    }

    /**
     * Retrieves a cached entry.
     * @param url The key of the cached entry.
     * @return The cached entry for the key if present; null otherwise.
     */
    public Entry getEntry(final String url) {
        // A null key returns null without touching the cache, so a null result covers both a null
        // key and a missing entry.
        if (url == null) {
            return null;
        }

        return cache.get(url);
    }

    /**
     * Caches an entry by its key; a null key is ignored.
     * @param url The key of the entry.
     * @param entry The entry to cache.
     */
    public void putEntry(final String url, final Entry entry) {
        if (url == null) {
            return;
        }

        cache.put(url, entry);
    }
}
