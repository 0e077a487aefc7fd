/*
 * Settings screen with two switches, for auto recording and the keep-screen-on preference. It also
 * has share, settings-dialog, privacy and connectivity-check buttons, and an adaptive banner ad.
 * The screen switch writes PrefsStore and then broadcasts PrefKeys.screenOffKey within the app
 * package, so this activity and any other screen with a registered receiver re-apply
 * FLAG_KEEP_SCREEN_ON. The banner view is created in onCreate but loaded only on the first layout
 * pass, once the container has a width. It then follows the activity's pause, resume and destroy.
 */
package voicerecording.livehearing.hearingamplifier.uu.aa

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import voicerecording.livehearing.hearingamplifier.BuildConfig
import voicerecording.livehearing.hearingamplifier.R
import voicerecording.livehearing.hearingamplifier.vv.ActivityLauncher
import java.io.IOException
import app.recorder.PrefKeys
import app.recorder.PrefsStore
import app.recorder.ScreenTracker
import databinding.ActivityPresBinding

class MaPresActivity : AppCompatActivity() {

    lateinit var binding: ActivityPresBinding
    lateinit var context: Context
    lateinit var maPrefUtils: PrefsStore

    /**
     * Set on the first layout callback so the banner is requested only once, because the global
     * layout listener fires on every layout pass and is never removed.
     */
    private var adLoaded = false
    private var adView: AdView? = null

    private val screenOnReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == PrefKeys.screenOffKey) {
                applyKeepScreenOn()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPresBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initServices()
        bindClickListeners()
        // Switches are synced before their listeners are bound, so setting their initial state
        // writes no preference and sends no broadcast.
        syncSwitches()
        bindSwitchListeners()
        ScreenTracker.logScreenView(this, MaPresActivity::class.java.simpleName)

        adView = AdView(this)
        binding.adContainer.addView(adView)
        binding.adContainer.viewTreeObserver.addOnGlobalLayoutListener {
            onLayoutReady(this)
        }
    }

    private fun bindClickListeners() {
        binding.btnBack.setOnClickListener { v -> onBackClicked(this, v) }
        binding.btnShare.setOnClickListener { v -> onShareClicked(this, v) }
        binding.btnSetting.setOnClickListener { v -> onSettingsClicked(this, v) }
        binding.btnPrivacy.setOnClickListener { v -> onPrivacyClicked(this, v) }
        binding.btnCheckInternet.setOnClickListener { v -> onInternetCheckClicked(this, v) }

    }


    private fun onBackClicked(activity: MaPresActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * Shares a plain-text message that includes the store listing built from the application id.
     */
    private fun onShareClicked(activity: MaPresActivity, view: View) {
        val iShare = Intent(Intent.ACTION_SEND)
        iShare.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_subject))
        iShare.putExtra(
            Intent.EXTRA_TEXT,
            "Check out the App at: https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID
        )
        iShare.type = "text/plain"
        startActivity(iShare)
    }

    private fun onSettingsClicked(activity: MaPresActivity, view: View) {
        ActivityLauncher.launch(context, R.layout.layout_setting, R.id.setting_container, R.id.setting_positive, R.id.setting_negative, "setting")
    }

    private fun onPrivacyClicked(activity: MaPresActivity, view: View) {
        startActivity(Intent(context, PPActivity::class.java))
    }

    /**
     * Only the offline case gives feedback; when a network is available nothing happens.
     */
    private fun onInternetCheckClicked(activity: MaPresActivity, view: View) {
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Please connect to internet...", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initServices() {
        context = this
        maPrefUtils = PrefsStore(context)
        ContextCompat.registerReceiver(context, screenOnReceiver, IntentFilter().apply { addAction(PrefKeys.screenOffKey) }, ContextCompat.RECEIVER_NOT_EXPORTED)
        applyKeepScreenOn()
    }

    private fun bindSwitchListeners() {
        binding.switchAutoRecording.setOnCheckedChangeListener { btn, b -> maPrefUtils.isAutoRecording = b }
        // isScreenDim is saved before broadcasting, because receivers read it back from
        // PrefsStore.
        binding.switchScreenOn.setOnCheckedChangeListener { btn, b ->
            maPrefUtils.isScreenDim = b
            val offIntent = Intent().apply {
                action = PrefKeys.screenOffKey
                // setPackage limits delivery to this app, which matches the not-exported
                // receivers.
                setPackage(BuildConfig.APPLICATION_ID)
            }
            sendBroadcast(offIntent)
        }
    }

    private fun syncSwitches() {
        binding.switchAutoRecording.isChecked = maPrefUtils.isAutoRecording
        binding.switchScreenOn.isChecked = maPrefUtils.isScreenDim
    }

    private fun applyKeepScreenOn() {
        if (maPrefUtils.isScreenDim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun isNetworkAvailable(activity: Activity): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing or disconnected active network returns false before any capability check.
        if (connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo!!.isConnected) {
            return false
        }

        // On API 23 and later, only a network the system has validated counts. Older versions run
        // one ping and treat exit code 0 as online, and any I/O or interrupt error gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        } else {
            try {
                return Runtime.getRuntime().exec("ping -c 1 8.8.8.8").waitFor() == 0
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return false
        }
    }
    /**
     * Converts the container width to dp for an anchored adaptive banner; for example, 1080 px at
     * density 2.75 gives 392 dp. A width of zero, before layout, falls back to the full screen
     * width.
     */
    private fun createAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics().also { display.getMetrics(it) }
        val density = metrics.density
        var adWidthPixels = binding.adContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = metrics.widthPixels.toFloat()
        }
        val width = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, width)
    }

    private fun loadBannerAd(adSize: AdSize) {
        adView?.adUnitId = getString(R.string.banner_ad_unit_id)
        adView?.setAdSize(adSize)

        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        // The listener only hides the loading label on success; a failed load leaves the label
        // visible.
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                binding.tvAdLoading.visibility = View.INVISIBLE
            }
        }
    }

    private fun onLayoutReady(activity: MaPresActivity) {
        if (!activity.adLoaded) {
            activity.adLoaded = true
            activity.loadBannerAd(activity.createAdSize())
        }
    }


    /**
     * The receiver is unregistered and the banner destroyed before the activity goes away.
     */
    override fun onDestroy() {
        unregisterReceiver(screenOnReceiver)
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * The banner is paused and resumed together with the activity.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
