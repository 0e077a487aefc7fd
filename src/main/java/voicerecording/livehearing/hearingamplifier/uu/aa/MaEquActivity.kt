/*
 * Shows a five-band equalizer attached to the audio session of AaForegroundService's audio track,
 * with a native ad below it. onCreate must run initViews first, because it sets context and
 * maPrefUtils, which the equalizer and ad code read later. Each seek bar's position is stored in
 * PrefsStore as an offset from the equalizer's lowest band level. Positions are loaded in
 * initEqualizer, written back when a drag ends or on reset, and pushed to the effect through
 * applyBandLevels. A broadcast receiver re-applies the keep-screen-on flag whenever that setting
 * is changed on another screen.
 */
package voicerecording.livehearing.hearingamplifier.uu.aa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import voicerecording.livehearing.hearingamplifier.R
import voicerecording.livehearing.hearingamplifier.bb.AdLoader as AdManager
import voicerecording.livehearing.hearingamplifier.sss.AaForegroundService
import app.recorder.PrefKeys
import app.recorder.PrefsStore
import app.recorder.ScreenTracker
import databinding.ActivityEquBinding

/**
 * Serves as the change listener for all five band seek bars, so every bar feeds the same three
 * callbacks at the bottom.
 */
class MaEquActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener {

    lateinit var binding: ActivityEquBinding
    lateinit var context: Context
    lateinit var maPrefUtils: PrefsStore

    /**
     * Null until initEqualizer succeeds, and stays null if creating the effect throws;
     * applyBandLevels relies on its own catch to absorb that case.
     */
    private var equalizer: Equalizer? = null
    /**
     * A bar's index in this list is the band index passed to setBandLevel, so the add order in
     * initViews decides which bar drives which band.
     */
    private val bandSeekBars = mutableListOf<SeekBar>()
    /**
     * Lower and upper band levels reported by the equalizer; minLevel is the zero point of every
     * seek bar.
     */
    private var minLevel: Short = 0
    private var maxLevel: Short = 0

    private var nativeAd : NativeAd? = null

    /**
     * Re-reads the preference each time the screen-setting broadcast arrives, so an open equalizer
     * screen follows a switch flipped in MaPresActivity.
     */
    private val screenOnReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == PrefKeys.screenOffKey) {
                applyKeepScreenOn()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEquBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        setupClickListeners()
        initEqualizer()
        loadNativeAd()
        AdManager.loadAd()

        ScreenTracker.logScreenView(this, MaEquActivity::class.java.simpleName)
    }

    private fun loadNativeAd() {
        val adFrame = binding.flAdplaceholder
        val adLoader = AdLoader.Builder(context, getString(R.string.native_ad_unit_id))
            .forNativeAd { ad ->

                if (isDestroyed || isFinishing || isChangingConfigurations) {
                    ad.destroy()
                    return@forNativeAd
                }

                // Only one native ad is kept; the previous one is destroyed before the reference
                // is replaced so it does not linger.
                nativeAd?.destroy()
                nativeAd = ad

                val adView = layoutInflater.inflate(
                    R.layout.layout_native_ad, null
                ) as NativeAdView
                populateNativeAdView(ad, adView)
                adFrame.removeAllViews()
                adFrame.addView(adView)

                binding.tvAdLoading.visibility = View.GONE
                adFrame.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // On failure the loading label stays shown in place of the ad frame.
                    binding.tvAdLoading.visibility = View.VISIBLE
                    binding.flAdplaceholder.visibility = View.GONE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Every asset view is registered on the NativeAdView before setNativeAd is called at the end,
     * so the SDK can track impressions and clicks on them.
     */
    private fun populateNativeAdView(ad: NativeAd, adView: NativeAdView) {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.starRatingView as RatingBar).progressDrawable.setColorFilter(
            Color.parseColor("#01C462"),
            PorterDuff.Mode.SRC_ATOP
        )

        (adView.headlineView as TextView).text = ad.headline
        adView.mediaView?.mediaContent = ad.mediaContent

        // Missing optional assets are hidden: INVISIBLE keeps their space in the layout, while the
        // icon uses GONE and collapses its space.
        if (ad.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = ad.callToAction
        }

        if (ad.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                ad.icon!!.drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }

        if (ad.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar?)?.rating = ad.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }

        if (ad.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = ad.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        adView.setNativeAd(ad)

        val mediaContent = ad.mediaContent
        val vc = mediaContent?.videoController
        // Lifecycle callbacks are attached only when the media really contains video.
        if (vc != null && vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = VideoCallback()
        }
    }

    /**
     * Adds nothing beyond the base callbacks; onVideoEnd only delegates to super.
     */
    class VideoCallback : VideoController.VideoLifecycleCallbacks() {
        override fun onVideoEnd() {
            super.onVideoEnd()
        }
    }

    private fun initViews() {
        context = this
        maPrefUtils = PrefsStore(context)
        bandSeekBars.add(binding.seekBar60)
        bandSeekBars.add(binding.seekBar230)
        bandSeekBars.add(binding.seekBar910)
        bandSeekBars.add(binding.seekBar3_6k)
        bandSeekBars.add(binding.seekBar14k)
        // Registered as not exported, so only broadcasts from inside the app reach it; onDestroy
        // must unregister it.
        ContextCompat.registerReceiver(context, screenOnReceiver, IntentFilter().apply { addAction(PrefKeys.screenOffKey) }, ContextCompat.RECEIVER_NOT_EXPORTED)
        applyKeepScreenOn()
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON when isScreenDim is true and clears it otherwise, so the window
     * always matches the stored preference.
     */
    private fun applyKeepScreenOn() {
        if (maPrefUtils.isScreenDim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener { v -> onBackPressed() }
        // Reset writes the default for each band and then reads the defaults back into the bars.
        // Setting progress in code skips onProgressChanged's fromUser path, so applyBandLevels is
        // called explicitly.
        binding.btnReset.setOnClickListener { v ->
            maPrefUtils.setInt(PrefKeys.audioEq60Key, PrefKeys.audioEq60Value)
            maPrefUtils.setInt(PrefKeys.audioEq230Key, PrefKeys.audioEq230Value)
            maPrefUtils.setInt(PrefKeys.audioEq910Key, PrefKeys.audioEq910Value)
            maPrefUtils.setInt(PrefKeys.audioEq3_6kKey, PrefKeys.audioEq3_6kValue)
            maPrefUtils.setInt(PrefKeys.audioEq14kKey, PrefKeys.audioEq14kValue)

            binding.seekBar60.progress = maPrefUtils.getInt(PrefKeys.audioEq60Key, PrefKeys.audioEq60Value)
            binding.seekBar230.progress = maPrefUtils.getInt(PrefKeys.audioEq230Key, PrefKeys.audioEq230Value)
            binding.seekBar910.progress = maPrefUtils.getInt(PrefKeys.audioEq910Key, PrefKeys.audioEq910Value)
            binding.seekBar3_6k.progress = maPrefUtils.getInt(PrefKeys.audioEq3_6kKey, PrefKeys.audioEq3_6kValue)
            binding.seekBar14k.progress = maPrefUtils.getInt(PrefKeys.audioEq14kKey, PrefKeys.audioEq14kValue)

            applyBandLevels()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the base back handling; it passes this activity and no callback.
        AdManager.showAd(this, null)
    }

    private fun initEqualizer() {
        try {
            // If the service has no audio track yet, the !! throws, and the catch below shows the
            // unsupported message instead of the bands.
            val sessionId = AaForegroundService.audioTrack!!.audioSessionId
            // Uses priority 0 on the track's session and is enabled at once, so band levels take
            // effect as soon as they are set.
            equalizer = Equalizer(0, sessionId).apply {
                enabled = true
            }
            minLevel = equalizer!!.bandLevelRange[0]
            maxLevel = equalizer!!.bandLevelRange.get(1)

            // Each bar spans the whole level range. For example, a range of -1500..1500 gives max
            // 3000, and progress 1500 then means level 0.
            binding.seekBar60.max = maxLevel - minLevel
            binding.seekBar230.max = maxLevel - minLevel
            binding.seekBar910.max = maxLevel - minLevel
            binding.seekBar3_6k.max = maxLevel - minLevel
            binding.seekBar14k.max = maxLevel - minLevel

            // Saved progress outside 0..max is clamped by the SeekBar.
            binding.seekBar60.progress = maPrefUtils.getInt(PrefKeys.audioEq60Key, PrefKeys.audioEq60Value)
            binding.seekBar230.progress = maPrefUtils.getInt(PrefKeys.audioEq230Key, PrefKeys.audioEq230Value)
            binding.seekBar910.progress = maPrefUtils.getInt(PrefKeys.audioEq910Key, PrefKeys.audioEq910Value)
            binding.seekBar3_6k.progress = maPrefUtils.getInt(PrefKeys.audioEq3_6kKey, PrefKeys.audioEq3_6kValue)
            binding.seekBar14k.progress = maPrefUtils.getInt(PrefKeys.audioEq14kKey, PrefKeys.audioEq14kValue)

            // Listeners are attached only after the saved values are set, so loading them fires no
            // user-change handling.
            for (i in 0 until 5) {
                bandSeekBars[i].setOnSeekBarChangeListener(this)
            }
            applyBandLevels()
        } catch (e: Exception) {
            binding.eqPanel.visibility = View.INVISIBLE
            binding.eqBandsPanel.visibility = View.INVISIBLE
            binding.tvNotSupported.visibility = View.VISIBLE
        }
    }

    // Seek bar progress is measured from the equalizer's lowest band level
    private fun applyBandLevels() {
        try {
            for (i in 0 until 5) {
                val progress = bandSeekBars[i].progress
                // Level = minLevel + progress; for example, minLevel -1500 with progress 2000 sets
                // band i to 500. If the equalizer is null or a band index is rejected, the
                // exception ends the loop and is dropped.
                equalizer!!.setBandLevel(
                    i.toShort(), (minLevel + progress.toShort()).toShort()
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The receiver is unregistered here, and the native ad and equalizer are released; release
     * frees the audio effect's native resources.
     */
    override fun onDestroy() {
        unregisterReceiver(screenOnReceiver)
        nativeAd?.destroy()
        equalizer?.release()
        super.onDestroy()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags apply levels; the init and reset paths apply them explicitly.
        if (fromUser) applyBandLevels()
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Persists all five bars whenever any drag ends, not only the bar that moved.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        try {
            maPrefUtils.setInt(PrefKeys.audioEq60Key, binding.seekBar60.progress)
            maPrefUtils.setInt(PrefKeys.audioEq230Key, binding.seekBar230.progress)
            maPrefUtils.setInt(PrefKeys.audioEq910Key, binding.seekBar910.progress)
            maPrefUtils.setInt(PrefKeys.audioEq3_6kKey, binding.seekBar3_6k.progress)
            maPrefUtils.setInt(PrefKeys.audioEq14kKey, binding.seekBar14k.progress)
        } catch (e: Exception) {
        }
    }
}
