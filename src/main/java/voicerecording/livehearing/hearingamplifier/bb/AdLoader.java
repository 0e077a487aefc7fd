/*
 * Keeps at most one preloaded interstitial ad in a static cache shared by all callers. loadAd
 * starts a load only when nothing is cached and no load is running, and the load callback stores
 * the ad together with its load time. showAd takes the ad out of the cache and drops it if it is
 * two hours or more old; otherwise it sets full-screen callbacks that start the next load and then
 * shows it. The context comes from MyApplication's companion, so MyApplication.onCreate must have
 * run first.
 */
package voicerecording.livehearing.hearingamplifier.bb;

import android.content.Context;

import androidx.core.util.Preconditions;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import voicerecording.livehearing.hearingamplifier.R;

public abstract class AdLoader {

  /**
   * This holds one CachedAd or null. Because showAd empties it with getAndSet(null), each cached
   * ad is handed out at most once.
   */
  private static final AtomicReference<CachedAd> cachedAd = new AtomicReference<>();
  /**
   * This is true while a load is in flight. It is cleared by either load callback, or when
   * starting the load throws.
   */
  private static final AtomicBoolean isLoading = new AtomicBoolean();

  private static boolean isExpired(final long loadTime, final int timeOutHours) {
    final long timeDiff = System.currentTimeMillis() - loadTime;
    // The int product is taken first, then widened by 1000L. For 2 hours that gives 7200 * 1000 =
    // 7,200,000 ms, and an ad exactly that old already counts as expired.
    return timeDiff >= timeOutHours * 60 * 60 * 1000L;
  }

  public static void loadAd() {
    try {
      if (cachedAd.get() != null) return;
      // getAndSet claims the flag atomically, so only a caller that saw false goes on to start a
      // load.
      if (isLoading.getAndSet(true)) return;

      // If onCreate has not set the instance yet, this is null and getString throws; the catch
      // then clears the loading flag.
      final Context context = MyApplication.companion.getInstance();
      InterstitialAd.load(
          context,
          context.getString(R.string.interstitial_ad_unit_id),
          new AdRequest.Builder().build(),
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
              cachedAd.set(new CachedAd(ad, System.currentTimeMillis()));
              isLoading.set(false);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              isLoading.set(false);
            }
          });
    } catch (final Exception e) {
      isLoading.set(false);
    }
  }

  public static void showAd(final FragmentActivity activity, final ShowAdCompleteListener listener) {
    try {
      // The cache is emptied before showing. When it was already empty, cache is null and reading
      // loadTime throws, which lands in the catch: the listener gets false and a new load starts.
      final CachedAd cache = cachedAd.getAndSet(null);
      // loadTime comes from currentTimeMillis. Ads older than 2 hours are dropped.
      if (isExpired(cache.loadTime, 2)) {
        // The expired ad has already been removed from the cache above, so a fresh load replaces
        // it.
        loadAd();
        if (listener != null) listener.onComplete(false);
        return;
      }

      final InterstitialAd ad = cache.ad;
      Preconditions.checkNotNull(ad, "Ad is not loaded");

      ad.setFullScreenContentCallback(
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // The cache was emptied when this ad was taken, so the loadAd guard lets a new load
              // start.
              loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(final AdError adError) {
              // This clears the cache again so that loadAd does not return early, even if another
              // load finished while the ad was on screen.
              cachedAd.set(null);
              loadAd();
            }
          });

      ad.show(activity);
    } catch (final Exception e) {
      if (listener != null) listener.onComplete(false);
      loadAd();
    }
  }

  public interface ShowAdCompleteListener {
    void onComplete(boolean result);
  }

  /**
   * Pairs an ad with the time it finished loading, in milliseconds since the epoch, as checked by
   * isExpired.
   */
  public static class CachedAd {
    public InterstitialAd ad;
    public long loadTime;

    public CachedAd(InterstitialAd ad, long loadTime) {
      this.ad = ad;
      this.loadTime = loadTime;
    }
  }
}
