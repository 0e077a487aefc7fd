/*
 * Initializes Mobile Ads, schedules a periodic WorkManager job, and shows an app-open ad when the
 * process returns to the foreground. Activity lifecycle callbacks record the last activity started
 * while no ad is showing. The process ON_START observer hands that activity to AppOpenAdManager,
 * unless it is a MaSpActivity. AppOpenAdManager keeps one app-open ad for under four hours and
 * loads a new one when it is missing and no load is running. The static instance set in onCreate
 * is what AdLoader uses as its context.
 */
package voicerecording.livehearing.hearingamplifier.bb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import voicerecording.livehearing.hearingamplifier.R;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaSpActivity;

public final class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver, Configuration.Provider {
    public static final Companion companion = new Companion();

    /**
     * This is assigned last in onCreate, and the delegating methods and onActivityStarted
     * dereference it without a null check.
     */
    private AppOpenAdManager appOpenAdManager;
    /**
     * This is set through Companion.setInstance in onCreate and is null before that.
     */
    public static MyApplication instance;
    /**
     * This is the last activity started while no app-open ad was showing, and onMoveToForeground
     * shows the ad over it.
     */
    private Activity currentActivity;

    public MyApplication() {
    }

    // Nothing to do once ads initialization completes.
    private static final void onInitialized(InitializationStatus status) {
    }

    public final void loadAd(Activity activity) {
        appOpenAdManager.loadAd(activity);
    }

    public final void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * It is an inner class so it can read the ad unit id through MyApplication.this. Its state is
     * the loaded ad, its load time in milliseconds, and flags for a load in flight and an ad on
     * screen.
     */
    final class AppOpenAdManager {
        private AppOpenAd appOpenAd;
        private boolean isLoadingAd;
        private boolean isShowingAd;
        private long loadTime;

        public AppOpenAdManager() {
        }

        public final boolean isShowingAd() {
            return isShowingAd;
        }

        public final void setShowingAd(boolean showingAd) {
            isShowingAd = showingAd;
        }

        /**
         * An ad is usable only when it is loaded and under four hours old. For example, an ad
         * loaded exactly 14,400,000 ms ago fails the strict less-than, so it is not available.
         */
        private final boolean isAdAvailable() {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4L);
        }

        private final boolean wasLoadTimeLessThanNHoursAgo(long hours) {
            // For 4 hours this gives 4 * 3,600,000 = 14,400,000 ms. When no ad is held, loadTime
            // does not matter, because isAdAvailable checks the ad first.
            return new Date().getTime() - loadTime < hours * 3600000L;
        }

        public final void loadAd(Context context) {
            // An ad older than four hours is not available, so a new load starts, and onAdLoaded
            // replaces the old ad with the new one.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            // The flag is set before the asynchronous load, so a second call during the load
            // returns early; either callback clears it.
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, MyApplication.this.getString(R.string.app_open_ad_unit_id), request, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isLoadingAd = false;
                    Log.d("MyApplication", "onAdFailedToLoad: " + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                    // The load time is recorded only on success, and the four-hour window starts
                    // here.
                    loadTime = new Date().getTime();
                    Log.d("MyApplication", "onAdLoaded.");
                }
            });
        }

        public final void showAdIfAvailable(Activity activity) {
            // This overload is for callers that do not wait for the ad to finish.
            showAdIfAvailable(activity, new EmptyShowAdCompleteListener());
        }

        public final void showAdIfAvailable(
                final Activity activity,
                final OnShowAdCompleteListener onShowAdCompleteListener) {
            // A call while an ad is on screen returns without notifying the listener.
            if (isShowingAd) {
                Log.d("MyApplication", "The app open ad is already showing.");
                return;
            }
            // Without a usable ad, the listener is told at once so the caller can carry on, and a
            // load starts for next time.
            if (!isAdAvailable()) {
                Log.d("MyApplication", "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            Log.d("MyApplication", "Will show ad.");

            if (appOpenAd != null) {
                appOpenAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The ad must be cleared before loadAd. Otherwise an ad still
                                // under four hours old makes isAdAvailable true, and loadAd would
                                // return without loading.
                                appOpenAd = null;
                                isShowingAd = false;
                                Log.d("MyApplication", "onAdDismissedFullScreenContent.");
                                onShowAdCompleteListener.onShowAdComplete();
                                loadAd(activity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                appOpenAd = null;
                                isShowingAd = false;
                                Log.d("MyApplication", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                                onShowAdCompleteListener.onShowAdComplete();
                                loadAd(activity);
                            }

                            // Only logs, because isShowingAd is set before show is called.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("MyApplication", "onAdShowedFullScreenContent.");
                            }
                        });
            }
            // The flag is set before show, so activity starts during the ad are not recorded and
            // repeat calls return early. The dismiss and failure callbacks clear it.
            isShowingAd = true;
            if (appOpenAd != null) {
                appOpenAd.show(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities started while an ad is showing are not recorded, so the next foreground ad
        // goes over an activity from before that ad.
        if (!appOpenAdManager.isShowingAd()) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Callbacks are registered first so that every activity start is tracked.
        registerActivityLifecycleCallbacks(this);
        // The instance is published early so AdLoader can use it as its context.
        companion.setInstance(this);
        // The initialization status is passed to onInitialized, which ignores it.
        MobileAds.initialize(this, initializationStatus -> {
            onInitialized(initializationStatus);
        });
        // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground,
        // not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // KEEP leaves an existing job named MyWorker in place, so repeated app starts do not reset
        // its schedule. 15 minutes is the shortest interval WorkManager allows for periodic work.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("MyWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(MyWorker.class, 15, TimeUnit.MINUTES).build());
        // Created last; onActivityStarted and onMoveToForeground read it when later lifecycle
        // events arrive.
        appOpenAdManager = new AppOpenAdManager();
    }

    // WorkManager starts on demand with this configuration, not from a start-up provider.
    @Override
    public Configuration getWorkManagerConfiguration() {
        // This is a default Configuration with no custom worker factory, so MyWorker is built
        // through its (Context, WorkerParameters) constructor.
        return new Configuration.Builder().build();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onMoveToForeground() {
        // No app-open ad is shown when the recorded activity is a MaSpActivity.
        if (currentActivity instanceof MaSpActivity) {
            return;
        }
        Activity activity = currentActivity;
        // This is null until some activity has started.
        if (activity != null) {
            appOpenAdManager.showAdIfAvailable(activity);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final MyApplication getInstance() {
            // Returns null until onCreate has called setInstance.
            return instance;
        }

        public final void setInstance(MyApplication myApplication) {
            instance = myApplication;
        }
    }
}
