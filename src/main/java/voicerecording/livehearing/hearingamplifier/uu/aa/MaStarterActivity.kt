/*
 * Runs the main hearing screen. It starts and stops AaForegroundService through intent extras,
 * switches recording on and off inside that service, and ties two dials to the music stream volume
 * and to a loudness boost. The loudness and equalizer effects attach to the session of the
 * service's static audioTrack, so they take hold only while that track exists, and each rebuild
 * releases the effect built before it. Dial values are written to PrefsStore in
 * onStopTrackingTouch. A not-exported receiver re-reads them, or resets the buttons, when a
 * PrefKeys action is broadcast. onCreate must inflate the binding and call initialize before the
 * listeners and the running-service restore use them; a native ad and a back-press rating prompt
 * complete the screen.
 */
package voicerecording.livehearing.hearingamplifier.uu.aa

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import voicerecording.livehearing.hearingamplifier.R
import voicerecording.livehearing.hearingamplifier.bb.AdLoader as AdsManager
import voicerecording.livehearing.hearingamplifier.sss.AaForegroundService
import voicerecording.livehearing.hearingamplifier.vv.RateDialog
import voicerecording.livehearing.hearingamplifier.vv.seekhandler.CircularSeekBar
import voicerecording.livehearing.hearingamplifier.vv.seekhandler.crollerTest.Croller
import croller.OnCrollerChangeListener
import app.recorder.NotificationHelper
import app.recorder.PrefKeys
import app.recorder.PrefsStore
import app.recorder.ScreenTracker
import databinding.ActivityBinding
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks

/**
 * Implements the EasyPermissions callbacks so that a permanently denied permission can lead to the
 * app settings dialog; the requests themselves come from the hearing button.
 */
class MaStarterActivity : AppCompatActivity(), PermissionCallbacks {
    lateinit var binding: ActivityBinding
    lateinit var context: Context
    lateinit var maPrefUtils: PrefsStore
    lateinit var audioManager: AudioManager
    /**
     * Kept only so the next applyLoudness call and onDestroy can release it.
     */
    private var loudnessEnhancer: LoudnessEnhancer? = null
    /**
     * Rebuilt by setupEqualizer on each data-change broadcast and released in onDestroy.
     */
    private var equalizer: Equalizer? = null
    /**
     * Lower end of the equalizer band range in millibels. Stored band values are offsets added to
     * it, so a stored 0 maps to this minimum.
     */
    private var minLevel: Short = 0
    private var maxLevel: Short = 0 // Variable to store the maximum level
    /**
     * SystemClock.elapsedRealtime of the last record tap that was accepted; starts at 0.
     */
    private var lastClickTime: Long = 0
    lateinit var blinkAnim: Animation
    /**
     * The native ad on screen, held so that a newly loaded ad or onDestroy can destroy it.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * activity reaches STARTED; used only for the notification permission.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
        onPermissionResult(result)
    }
    /**
     * Handles the app's PrefKeys actions. It is registered in initialize as not exported, so
     * broadcasts from other apps do not reach it.
     */
    private var stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                PrefKeys.dataChangesKey -> {
                    // Settings changed elsewhere: the saved boost is reapplied and the equalizer
                    // is rebuilt from the stored band values.
                    applyLoudness(maPrefUtils.getInt(PrefKeys.boostValueKey, 0))
                    setupEqualizer()
                }

                // Re-reads the screen-on preference after it changes.
                PrefKeys.screenOffKey -> {
                    updateKeepScreenOn()
                }

                // The service stopped hearing on its own, so only the views are reset, to the
                // state that the stop path of toggleRecording leaves; no intent goes back to the
                // service.
                PrefKeys.stopHearingKey -> {
                    // Recording state is read from the button selection here, not from the
                    // service, so the saved-recording toast shows only when this screen had
                    // recording marked on.
                    if (binding.btnRecord.isSelected) {
                        binding.btnRecord.isSelected = false
                        binding.recordIcon.isSelected = false
                        binding.btnRecord.clearAnimation()
                        showLongToast(
                            "Recording is stopped and saved in your phone. You can play it from Recording List Screen."
                        )
                        binding.tvRecordTime.visibility = View.INVISIBLE
                    }
                    binding.hearingIndicator.visibility = View.INVISIBLE
                    setVisibilityAnimated(binding.llDisableClick, View.VISIBLE)
                    // Set to false rather than toggled, so a repeated broadcast still leaves the
                    // hearing button off.
                    binding.btnHearing.isSelected = false
                }
            }
        }
    }

    /**
     * Runs only on API 33 and above, and only when the permission is not yet granted; earlier
     * versions have no runtime notification permission.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {
    }

    /**
     * The progress goes to setTargetGain unchanged, in millibels. A boost dial at 1000 asks for a
     * gain of 1000 mB, which is 10 dB.
     */
    private fun applyLoudness(progress: Int) {
        val mGain = progress.toFloat()
        // A new enhancer is built on the service's current track session each call, so the gain
        // follows whichever track exists now; the one before is released. With no track, nothing
        // is applied.
        loudnessEnhancer?.release()
        loudnessEnhancer = createLoudnessEnhancer()
        if (loudnessEnhancer != null) {
            // Any failure while enabling or setting the gain is swallowed, and the enhancer is
            // still released on the next call or in onDestroy.
            try {
                loudnessEnhancer!!.setEnabled(true)
                loudnessEnhancer!!.setTargetGain(mGain.toInt())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Gives both display arcs the same look: a clockwise 180-degree sweep rotated by 270, with no
     * markings, dots or popup, starting at progress 0. Their max values are set in initialize.
     */
    private fun setupSeekBar(seekBar: CircularSeekBar) {
        seekBar.setDrawMarkings(false)
        seekBar.setDotMarkers(false)
        seekBar.setPopup(false)
        seekBar.setIsGradient(false)
        seekBar.setSweepAngle(180)
        seekBar.setArcRotation(270)
        seekBar.setArcThickness(20)
        seekBar.setMin(0)
        seekBar.setProgress(0f)
        seekBar.setProgressBarThickness(60)
        seekBar.setArcColor(Color.parseColor("#4E5053"))
        seekBar.setProgressColor(this.resources.getColor(R.color.progress_color))
        seekBar.setRoundedEdges(false)
        seekBar.setNeedleLengthInDP(5)
        seekBar.setNeedleDistanceFromCenter(50)
        seekBar.setClockwise(true)
    }

    private fun bindClickListeners() {
        binding.btnRecordings.setOnClickListener {
            startActivity(Intent(this, MaRecActivity::class.java))
        }
        binding.btnEqualizer.setOnClickListener {
            startActivity(Intent(this, MaEquActivity::class.java))
        }
        binding.btnPresets.setOnClickListener {
            startActivity(Intent(this, MaPresActivity::class.java))
        }
        // On API 33 and above, hearing needs both microphone and notification permission,
        // requested together under code 890; below that only the microphone is needed, under code
        // 89. After a grant, onRequestPermissionsResult calls toggleRecording, so the tap that
        // triggered the request still takes effect.
        binding.btnHearing.setOnClickListener { v: View? ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                ) {
                    EasyPermissions.requestPermissions(
                        this,
                        "",
                        890,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }else{
                    toggleRecording()
                }
            } else {
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                    EasyPermissions.requestPermissions(
                        this,
                        "",
                        89,
                        Manifest.permission.RECORD_AUDIO
                    )
                }else{
                    toggleRecording()
                }
            }

        }
        binding.btnRecord.setOnClickListener { v: View? ->
            // mis-clicking prevention, using threshold
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            // Only accepted taps update this time, so a burst is measured from its first tap. For
            // example, after a tap accepted at 5000 ms, taps at 5400 and 5900 are dropped and a
            // tap at 6100 goes through.
            lastClickTime = SystemClock.elapsedRealtime()
            // The service's static recording flag, not the button, decides the direction. The
            // service is told through the recordingKey extra in a plain startService call.
            if (AaForegroundService.isRecording()) {
                binding.btnRecord.isSelected = false
                binding.recordIcon.isSelected = false
                binding.btnRecord.clearAnimation()
                startService(
                    Intent(
                        this,
                        AaForegroundService::class.java
                    ).putExtra(PrefKeys.recordingKey, false)
                )
                showLongToast("Recording is stopped and saved in your phone. You can play it from Recording List Screen.")
                binding.tvRecordTime.visibility = View.INVISIBLE
            } else {
                binding.btnRecord.isSelected = true
                binding.recordIcon.isSelected = true
                binding.btnRecord.startAnimation(blinkAnim)

                startService(
                    Intent(
                        this,
                        AaForegroundService::class.java
                    ).putExtra(PrefKeys.recordingKey, true)
                )
                showShortToast("Recording is started")
                binding.tvRecordTime.visibility = View.VISIBLE
            }
        }
    }

    /**
     * When isScreenDim is true the window keeps the screen on; otherwise the flag is cleared. Runs
     * at start and on each screenOff broadcast.
     */
    private fun updateKeepScreenOn() {
        if (maPrefUtils.isScreenDim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun setupCrollers() {
        // Volume dial: each progress change updates the arc and sets the stream volume at once,
        // while preferences receive the value only in onStopTrackingTouch.
        binding.volumeCroller.setOnCrollerChangeListener(object : OnCrollerChangeListener {
            override fun onStopTrackingTouch(croller: Croller) {
                try {
                    maPrefUtils.setInt(
                        PrefKeys.volumeValueKey,
                        binding.volumeCroller.getProgress()
                    )
                } catch (_: Exception) { }
            }

            override fun onAngleChanged(angle: Float) {
                // The needle turns to the dial angle less 155 degrees, so a dial angle of 155
                // leaves it at rotation 0.
                binding.volumeNeedle.setRotation(angle - 155f)
            }

            override fun onProgressChanged(croller: Croller?, progress: Int) {
                binding.mCircularSeekBar.setProgress(progress)
                setStreamVolume(progress)
            }

            override fun onStartTrackingTouch(croller: Croller?) {
            }
        })

        // Boost dial: each progress change rebuilds the loudness enhancer through applyLoudness,
        // so one drag can release and create many enhancers.
        binding.boostCroller.setOnCrollerChangeListener(object : OnCrollerChangeListener {
            override fun onStopTrackingTouch(croller: Croller) {
                try {
                    maPrefUtils.setInt(
                        PrefKeys.boostValueKey,
                        binding.boostCroller.getProgress()
                    )
                } catch (_: Exception) { }
            }

            override fun onAngleChanged(angle: Float) {
                binding.boostNeedle.setRotation(angle - 155f)
            }

            override fun onProgressChanged(croller: Croller?, progress: Int) {
                binding.mCircularSeekBar1.setProgress(progress)
                applyLoudness(progress)
            }

            override fun onStartTrackingTouch(croller: Croller?) {
            }
        })
    }

    private fun setupSeekBars() {
        setupSeekBar(binding.mCircularSeekBar)
        setupSeekBar(binding.mCircularSeekBar1)
    }

    /**
     * Bands 0 to 4 take stored offsets from minLevel. With a range of -1500 to 1500 mB, a stored
     * 1500 becomes 0 mB. Any exception stops setup where it happens, and bands set before it keep
     * their levels.
     */
    private fun setupEqualizer() {
        try {
            val mAudioTrack = AaForegroundService.audioTrack
            val sessionID = mAudioTrack!!.audioSessionId
            // Priority 0 on the service's session. With no track, the !! throws and nothing is set
            // up. The equalizer built before is released first.
            equalizer?.release()
            equalizer = Equalizer(0, sessionID)
            equalizer!!.setEnabled(true)
            // Get the min and max level for the EQ
            minLevel = equalizer!!.getBandLevelRange()[0]
            maxLevel = equalizer!!.getBandLevelRange()[1]
            // Set the EQ to the saved band levels
            equalizer?.setBandLevel(0, (maPrefUtils.getInt(PrefKeys.audioEq60Key, PrefKeys.audioEq60Value) + minLevel.toInt()).toShort())
            equalizer?.setBandLevel(1, (maPrefUtils.getInt(PrefKeys.audioEq230Key, PrefKeys.audioEq230Value) + minLevel.toInt()).toShort())
            equalizer?.setBandLevel(2, (maPrefUtils.getInt(PrefKeys.audioEq910Key, PrefKeys.audioEq910Value) + minLevel.toInt()).toShort())
            equalizer?.setBandLevel(3, (maPrefUtils.getInt(PrefKeys.audioEq3_6kKey, PrefKeys.audioEq3_6kValue) + minLevel.toInt()).toShort())
            equalizer?.setBandLevel(4, (maPrefUtils.getInt(PrefKeys.audioEq14kKey, PrefKeys.audioEq14kValue) + minLevel.toInt()).toShort())
        } catch (_: Exception) { }
    }

    /**
     * Returns null when the service has no track, because the !! throws, or when no enhancer can
     * be built on that session; applyLoudness then applies nothing.
     */
    private fun createLoudnessEnhancer(): LoudnessEnhancer? {
        var enhancer: LoudnessEnhancer? = null
        try {
            val mAudioTrack = AaForegroundService.audioTrack
            val sessionId = mAudioTrack!!.audioSessionId
            enhancer = LoudnessEnhancer(sessionId)
        } catch (_: Exception) { }
        return enhancer
    }

    private fun showShortToast(s: String) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
    }

    private fun showLongToast(s: String) {
        Toast.makeText(context, s, Toast.LENGTH_LONG).show()
    }

    /**
     * The level is clamped to between 0 and the stream maximum. Flags 0 means the system volume
     * panel is not shown. Failures are printed and not thrown again.
     */
    private fun setStreamVolume(volume: Int) {
        try {
            val currVolume =
                volume.coerceIn(
                    0,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                )
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0)
        } catch (exc: SecurityException) {
            exc.printStackTrace()
        } catch (exc: IllegalArgumentException) {
            exc.printStackTrace()
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Sets the lateinit fields that the listeners, the receiver and the restore in onCreate rely
     * on, so it must run before them.
     */
    private fun initialize() {
        context = this

        this.maPrefUtils = PrefsStore(context)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        blinkAnim = AnimationUtils.loadAnimation(context, R.anim.blinkanim)
        val filter = IntentFilter()
        filter.addAction(PrefKeys.dataChangesKey)
        filter.addAction(PrefKeys.screenOffKey)
        filter.addAction(PrefKeys.stopHearingKey)
        // Stays registered until onDestroy, so broadcasts are handled for the activity's whole
        // life, including while it is in the background.
        ContextCompat.registerReceiver(
            this.context,
            stateReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        updateKeepScreenOn()
        val stateLiveData = AaForegroundService.displayedTimeLiveData
        // Bound to this activity's lifecycle, so the time text is updated only while the screen is
        // at least started.
        stateLiveData.observe(this) { time: String ->
            binding.tvRecordTime.text = time
        }
        // The dial range stops one step below the stream maximum. With a stream maximum of 15, the
        // dial and its arc run from 0 to 14, and a volume never saved starts at 7.
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1
        binding.volumeCroller.setMax(maxVolume)
        binding.mCircularSeekBar.setMax(maxVolume)
        // The boost arc runs from 0 to 5000. The boost dial's own max is not set here, and both
        // start from the saved boost, which defaults to 0.
        binding.mCircularSeekBar1.setMax(5000)
        binding.volumeCroller
            .setProgress(
                this.maPrefUtils
                    .getInt(PrefKeys.volumeValueKey, maxVolume / 2)
            )
        binding.mCircularSeekBar
            .setProgress(
                maPrefUtils
                    .getInt(PrefKeys.volumeValueKey, maxVolume / 2)
            )
        binding.mCircularSeekBar1.progress = (maPrefUtils.getInt(PrefKeys.boostValueKey, 0))
        binding.boostCroller.progress = (maPrefUtils.getInt(PrefKeys.boostValueKey, 0))
    }

    /**
     * Requests one native ad. On success it replaces the placeholder's content and hides the
     * fallback view; on failure it shows the fallback and hides the placeholder.
     */
    private fun loadNativeAd() {
        val fl = binding.flAdplaceholder
        val builder: AdLoader.Builder =
            AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
        val adLoader = builder.forNativeAd { nativeAd: NativeAd ->
            if (this.isDestroyed || this.isFinishing || this.isChangingConfigurations) {
                nativeAd.destroy()
                return@forNativeAd
            }
            // The earlier ad is destroyed before the new one is kept, so at most one ad is held
            // and onDestroy can free it.
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
            val adView = layoutInflater
                .inflate(R.layout.native_ad_layout, null) as NativeAdView
            this.populateNativeAdView(nativeAd, adView)
            fl.removeAllViews()
            fl.addView(adView)
            binding.adFallbackView.visibility = View.GONE
            fl.visibility = View.VISIBLE
        }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    binding.adFallbackView.visibility = View.VISIBLE
                    fl.visibility = View.GONE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Each asset view is registered on the NativeAdView before setNativeAd, which is called last.
     * A missing call to action or rating keeps its space as INVISIBLE, while a missing icon
     * collapses as GONE.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        (adView.starRatingView as RatingBar).progressDrawable
            .setColorFilter(Color.parseColor("#01C462"), PorterDuff.Mode.SRC_ATOP)
        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button?)!!.text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)!!.setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar?)?.rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }
        adView.setNativeAd(nativeAd)
    }

    /**
     * Whether the service is running, not the hearing button, decides the direction; the button is
     * flipped at the end in both cases.
     */
    private fun toggleRecording() {
        if (NotificationHelper.isServiceRunning(this, AaForegroundService::class.java)) {
            // Stop the service
            if (AaForegroundService.isRecording()) {
                binding.btnRecord.isSelected = false
                binding.recordIcon.isSelected = false
                binding.btnRecord.clearAnimation()
                // A recording in progress is stopped with its own intent before the stop intent
                // for hearing is sent.
                startService(
                    Intent(
                        this,
                        AaForegroundService::class.java
                    ).putExtra(PrefKeys.recordingKey, false)
                )
                showLongToast("Recording is stopped and saved in your phone. You can play it from Recording List Screen.")
                binding.tvRecordTime.visibility = View.INVISIBLE

            }
            binding.hearingIndicator.visibility = View.INVISIBLE
            // The service is already running here, so a plain startService delivers the stop
            // extra.
            startService(createStopIntent())
            setVisibilityAnimated(binding.llDisableClick, View.VISIBLE)


        } else {
            // Start the service
            binding.hearingIndicator.visibility = View.VISIBLE
            // Uses startForegroundService, which on API 26 and above requires the service to call
            // startForeground shortly after it starts.
            ContextCompat.startForegroundService(this, createStartIntent())
            setVisibilityAnimated(binding.llDisableClick, View.GONE)

            // With auto recording on, recording is requested right after the start intent, the
            // same way the record button does it.
            if (maPrefUtils.isAutoRecording) {
                binding.btnRecord.isSelected = true
                binding.recordIcon.isSelected = true
                binding.btnRecord.startAnimation(blinkAnim)

                startService(
                    Intent(
                        this,
                        AaForegroundService::class.java
                    ).putExtra(PrefKeys.recordingKey, true)
                )
                showShortToast("Recording is started")
                binding.tvRecordTime.visibility = View.VISIBLE
            }
        }

        // Update the button's state
        binding.btnHearing.isSelected = !binding.btnHearing.isSelected
    }

    private fun createStartIntent(): Intent {
        return Intent(this, AaForegroundService::class.java).putExtra(
            PrefKeys.startKey,
            true
        )
    }

    private fun createStopIntent(): Intent {
        return Intent(this, AaForegroundService::class.java).putExtra(
            PrefKeys.startKey,
            false
        )
    }

    /**
     * Left empty because a grant is acted on in onRequestPermissionsResult, which starts hearing.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {}

    /**
     * When any denied permission is permanently denied, the app settings screen is the only way
     * left to grant it, and this dialog leads there.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initialize()
        bindClickListeners()
        setupCrollers()
        setupSeekBars()
        loadNativeAd()
        AdsManager.loadAd()
        ScreenTracker.logScreenView(this, MaStarterActivity::class.java.simpleName)
        // This rebuilds the UI when the activity is recreated while the service is running. The
        // record button is marked from whether the service is recording.
        if (NotificationHelper.isServiceRunning(this, AaForegroundService::class.java)) {
            if (AaForegroundService.isRecording()) {
                binding.btnRecord.isSelected = true
                binding.recordIcon.isSelected = true
                binding.btnRecord.startAnimation(blinkAnim)
                binding.tvRecordTime.visibility = View.VISIBLE
            }
            // The service is running, so hearing is shown as on and the click blocker is hidden,
            // without starting anything.
            binding.btnHearing.isSelected = true
            binding.hearingIndicator.visibility = View.VISIBLE
            setVisibilityAnimated(binding.llDisableClick, View.GONE)
            // The saved boost is reapplied on the service's track session, because the enhancer
            // is released with the activity that built it.
            applyLoudness(maPrefUtils.getInt(PrefKeys.boostValueKey, 0))
        }
        // Asked last, after the screen is set up; the answer goes to permissionLauncher.
        requestNotificationPermission()
    }

    /**
     * Back never finishes the activity here. It either shows the rating dialog or moves the task
     * to the background, which keeps the activity alive.
     */
    override fun onBackPressed() {
        val sharedPreferences: SharedPreferences = getSharedPreferences("app_rater", MODE_PRIVATE)
        val launchCount: Int = sharedPreferences.getInt("total_launch_count", 1)
        val neverShowCount: Int = sharedPreferences.getInt("never_count", 1)
        val yesCount: Int = sharedPreferences.getInt("rate_count", 1)
        val firstLaunchDateMs: Long = sharedPreferences.getLong("first_launch_date_time", 0L)
        val lastLaunchDateMs: Long = sharedPreferences.getLong("launch_date_time", 0L)

        // && binds tighter than ||. The dialog therefore shows when no first launch date is
        // stored, or when at least 86,400,000 ms (24 hours) have passed since the last launch and
        // the launch, never and rate counts are within 5, 2 and 2. Example: a last launch at 0 ms,
        // the current time at 90,000,000 ms and counts of 3, 1 and 1 show the dialog.
        if (firstLaunchDateMs == 0L || System.currentTimeMillis() >= lastLaunchDateMs + 86_400_000 && launchCount <= 5 && neverShowCount <= 2 && yesCount <= 2) {
            RateDialog.show(this, R.layout.rate_dialog, R.id.btn_rate, R.id.btn_later, R.id.btn_never, "main")
        } else {
            moveTaskToBack(true)
        }
    }


    /**
     * Returns false for every permission, so any check that asks this activity is told that no
     * rationale is needed.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result with empty arrays, which a cancelled request gives, is ignored.
        if (grantResults.isNotEmpty()) {
            // Forwarded first so that EasyPermissions can call onPermissionsDenied, which may open
            // the settings dialog.
            EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults, this
            )
            if (requestCode == 89) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording()
                }
            } else if (requestCode == 890) {
                // Code 890 requested RECORD_AUDIO and then POST_NOTIFICATIONS, so indices 0 and 1
                // must both be granted before hearing starts.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording()
                }
            }
        }
    }

    /**
     * Frees the ad and both audio effects before super.onDestroy. Any exception from unregistering
     * the receiver is caught, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        nativeAd?.destroy()
        loudnessEnhancer?.release()
        equalizer?.release()
        try {
            unregisterReceiver(stateReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Fades only v within its parent's scene; the parent must be a ViewGroup, or the cast throws.
     * The visibility changes at once, and the transition animates it over duration, 400 ms by
     * default.
     */
    fun setVisibilityAnimated(v: View, visibility: Int, duration: Long = 400) {
        val transition = Fade()
            .setDuration(duration)
            .addTarget(v)
        TransitionManager.beginDelayedTransition(v.parent as ViewGroup, transition)
        v.visibility = visibility
    }


     /**
      * The volume keys move the volume dial by one step, kept within 0 and its max. At 14 of 14,
      * up stays at 14; at 0, down stays at 0. The event is then still passed to super.
      */
     override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                binding.volumeCroller.setProgress(
                    if (binding.volumeCroller.getProgress() + 1 > binding.volumeCroller.getMax()) binding.volumeCroller.getMax() else (binding.volumeCroller.getProgress() + 1)
                )
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                binding.volumeCroller.setProgress(
                    if ((binding.volumeCroller.getProgress() - 1 < 0)) 0 else (binding.volumeCroller.getProgress() - 1)
                )
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
