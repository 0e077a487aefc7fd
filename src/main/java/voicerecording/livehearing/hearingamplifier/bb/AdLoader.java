package voicerecording.livehearing.hearingamplifier.bb;

import android.content.Context;

import androidx.fragment.app.j_2;

import i3.b_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import v2.l_2;
import v2.m_2;

/**
 * Static single-slot ad cache. isLoading keeps at most one load in flight across callers.
 */
public abstract class AdLoader {

  private static final AtomicReference<CachedAd> cachedAd = new AtomicReference<>();
  private static final AtomicBoolean isLoading = new AtomicBoolean();

  private static boolean isExpired(final long loadTime, final int timeOutHours) {
    final long timeDiff = System.currentTimeMillis() - loadTime;
    // Example: 2 hours is 2 * 60 * 60 * 1000 = 7,200,000 ms.
    return timeDiff >= timeOutHours * 60 * 60 * 1000L;
  }

  public static void loadAd() {
    try {
      // Any cached ad blocks loading, even an expired one, until showAd takes it.
      if (cachedAd.get() != null) return;
      // getAndSet checks and claims in one step, so concurrent callers start only one load.
      if (isLoading.getAndSet(true)) return;

      // Null before MyApplication.onCreate. The resulting exception is caught below, which resets
      // the flag.
      final Context context = MyApplication.companion.getInstance();
      i3.a_2.b(
          context,
          context.getString(w7.g_2.g),
          new v2.g_2.a_2().g(),
          new b_2() {
            public void onAdLoaded(i3.a_2 ad) {
              cachedAd.set(new CachedAd(ad, System.currentTimeMillis()));
              isLoading.set(false);
            }

            @Override
            public void a(m_2 loadAdError) {
              isLoading.set(false);
            }

            @Override
            public void b(Object loadedAd) {
              onAdLoaded((i3.a_2) loadedAd);
            }
          });
    } catch (final Exception e) {
      // Without this reset, a failure while starting the load would block all later loads.
      isLoading.set(false);
    }
  }

  public static void showAd(final j_2 activity, final ShowAdCompleteListener listener) {
    try {
      // Taking the ad out means it is shown at most once. With an empty cache, cache is null and
      // the catch reports false and reloads.
      final CachedAd cache = cachedAd.getAndSet(null);
      // loadTime holds a boxed Long from currentTimeMillis. Ads older than 2 hours are dropped.
      if (isExpired((Long) cache.loadTime, 2)) {
        loadAd();
        // The listener hears only about failures. A successful show never calls it.
        if (listener != null) listener.onComplete(false);
        return;
      }

      final i3.a_2 ad = (i3.a_2) cache.ad;
      c0.h_2.h(ad, "Ad is not loaded");

      ad.c(
          new l_2() {
            @Override
            public void b() {
              loadAd();
            }

            @Override
            public void c(final v2.b_2 adError) {
              cachedAd.set(null);
              loadAd();
            }
          });

      ad.e(activity);
    } catch (final Exception e) {
      if (listener != null) listener.onComplete(false);
      loadAd();
    }
  }

  public interface ShowAdCompleteListener {
    void onComplete(boolean result);
  }

  public static class CachedAd {
    public Object ad;
    public Object loadTime;

    public CachedAd(Object ad, Object loadTime) {
      this.ad = ad;
      this.loadTime = loadTime;
    }
  }
}
