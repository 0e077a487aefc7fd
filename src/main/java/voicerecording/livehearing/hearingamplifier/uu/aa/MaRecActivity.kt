/*
 * Lists the recordings found in the app-named folder under the first external media directory,
 * newest first, and lets the user play, share and delete them one at a time or as a
 * multi-selection. onCreate runs initialize, which registers a receiver that keeps the window's
 * screen-on flag in step with a stored preference. It then wires the buttons and builds the
 * adapter, whose setup starts a background scan that fills recordList and refreshes the list on
 * the UI thread. recordList is the same list handed to the adapter, so each deletion removes the
 * item from both at the same position and then calls updateEmptyState. An adaptive banner is sized
 * and requested once, on the ad container's first layout pass.
 */
package voicerecording.livehearing.hearingamplifier.uu.aa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.recorder.NotificationHelper
import app.recorder.PrefKeys
import app.recorder.PrefsStore
import app.recorder.RecordingModel
import app.recorder.ScreenTracker
import app.recording.RecordingListAdapter
import databinding.ActivityMaRecBinding
import databinding.PopupMenuBinding
import dialog.ConfirmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import voicerecording.livehearing.hearingamplifier.R
import voicerecording.livehearing.hearingamplifier.bb.AdLoader
import java.io.File
import java.text.SimpleDateFormat

class MaRecActivity : AppCompatActivity() {

    lateinit var maRecListAdapter: RecordingListAdapter
    lateinit var binding: ActivityMaRecBinding
    lateinit var context: Context
    lateinit var maPrefUtils: PrefsStore

    private var adView: AdView? = null
    /**
     * Set on the first global layout pass so the banner is requested only once, even though the
     * layout listener stays attached and fires again on later layouts.
     */
    private var adLoaded = false

    /**
     * Handed to the adapter through setFileList, so changes made here show in the list once the
     * adapter is notified.
     */
    val recordList = ArrayList<RecordingModel>()
    /**
     * Prints each file's last-modified time as day-month-year separated by dashes.
     */
    val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMaRecBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Must run first, because it sets context and maPrefUtils, which the click handlers and
        // the adapter setup read.
        initialize()
        bindClickListeners()
        setupAdapter()

        adView = AdView(this)
        binding.adContainer.addView(adView)

        // The container's width is only known after layout, which is why sizing waits for this
        // callback; getAdSize falls back to the screen width if the width is still zero.
        binding.adContainer.getViewTreeObserver().addOnGlobalLayoutListener {
            if (!adLoaded) {
                adLoaded = true
                val adSize = getAdSize()
                loadBannerAd(adSize)
            }
        }

        // Paired with AdLoader.showAd, which onBackPressed calls when the screen closes.
        AdLoader.loadAd()
        val screenName: String = javaClass.simpleName
        ScreenTracker.logScreenView(this, screenName)
    }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        binding.selectAllButton.setOnClickListener {
            // Works as a toggle: when every recording is already selected it clears the selection
            // but stays in selection mode; otherwise it selects them all.
            if (maRecListAdapter.selectedList.size == recordList.size)
                maRecListAdapter.clearSelectionKeepMode()
            else
                maRecListAdapter.selectAll()
        }

        binding.selectButton.setOnClickListener {
            maRecListAdapter.startSelectionMode()
        }

        binding.deleteButton.setOnClickListener {
            if(maRecListAdapter.selectedList.isNotEmpty()){
                val confirmDialog = ConfirmDialog(context)
                // The dialog keeps its default message for a single item, and more than one
                // selected item swaps in the plural message.
                if(maRecListAdapter.selectedList.size > 1)
                    confirmDialog.binding.messageText.text = resources.getString(R.string.deleteMultipleMessage)

                confirmDialog.setListener(object : ConfirmDialog.Listener {
                    override fun onConfirm() {
                        maRecListAdapter.selectedList.forEach { s: RecordingModel ->
                            if (s.file.exists()) {
                                s.file.delete()
                            }
                            // The position is looked up for each item because every removal shifts
                            // later positions down by one; removing at the same index from
                            // recordList and the adapter keeps the two aligned.
                            val pos = recordList.indexOf(s)
                            recordList.removeAt(pos)
                            maRecListAdapter.removeItem(pos)
                        }
                        // Leaves selection mode only after the whole batch has been removed.
                        maRecListAdapter.clearAll()
                        updateEmptyState()
                    }
                })
                confirmDialog.show()
            }
            else
                Toast.makeText(context, "Select at least one audio file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called after every load and every deletion; with no recordings the select button is hidden
     * as well, since there is nothing to select.
     */
    private fun updateEmptyState() {
        if (recordList.isNotEmpty()) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.selectButton.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.selectButton.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.adContainer.width.toFloat()
        // A width of zero means the container has not been measured yet, so the full screen width
        // is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Converts pixels to dp, which the adaptive size expects: a 1080 px container at density
        // 2.75 gives 392 dp after truncation.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadRecordings() {
        // The directory listing and the per-file metadata reads run off the main thread, and every
        // view change is posted back through runOnUiThread.
        CoroutineScope(Dispatchers.IO).launch {
            runOnUiThread {
                binding.progressView.visibility = View.VISIBLE
            }
            recordList.clear()

            val externalMediaDirs = getExternalMediaDirs()

            val path =
                externalMediaDirs[0].absolutePath  + File.separator + resources.getString(R.string.appName)

            // The folder is created if it is absent, so a first run lists an empty folder rather
            // than a missing one.
            val directory = File(path)
            if (!directory.exists()) {
                directory.mkdirs()
            }

            val audioFiles = directory.listFiles()

            // listFiles returns null when the path cannot be listed; the ?. call compared with
            // true treats that case like an empty folder.
            if (audioFiles?.isNotEmpty() == true) {
                for (file in audioFiles) {
                    val name = file.name
                    val filePath = file.absolutePath
                    val time = readDurationText(filePath)
                    val createdDate =
                        simpleDateFormat.format(file.lastModified()) // formatting the timestamp
                    recordList.add(
                        RecordingModel(
                            file,
                            name,
                            time,
                            createdDate,
                            false
                        )
                    )
                }
            }

            // Comparing arg1 to arg0 sorts by modification time in descending order, so the newest
            // recording comes first.
            recordList.sortWith { arg0, arg1 ->
                arg1.file.lastModified().compareTo(arg0.file.lastModified())
            }
            runOnUiThread {
                updateEmptyState()
                maRecListAdapter.notifyDataChanged()
                binding.progressView.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. Any failure leaves the duration
     * at 0, including an unreadable file or a missing duration key, where extractMetadata returns
     * null and toString gives "null", which toLong rejects.
     */
    private fun readDurationText(filePath: String): String {
        // Create a MediaMetadataRetriever
        val mediaMetadataRetriever = MediaMetadataRetriever()

        var duration: Long = 0
        try {
            // Set the data source to the file path
            mediaMetadataRetriever.setDataSource(filePath)

            // Retrieve the duration in milliseconds
            val durationString =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration =
                durationString.toString().toLong()
        } catch (e: Exception) {
        } finally {
            // Released in finally so the retriever's resources are freed whether or not the read
            // succeeded.
            mediaMetadataRetriever.release()
        }

        return NotificationHelper.formatElapsedTime(duration)
    }

    /**
     * Used only to decide the popup's vertical offset for the top visible row.
     */
    private fun findFirstVisibleItemPosition(): Int {
        val layoutManager: LinearLayoutManager =
            binding.recyclerView.layoutManager as LinearLayoutManager
        return layoutManager.findFirstVisibleItemPosition()
    }

    private fun initialize() {
        context = this
        maPrefUtils = PrefsStore(context)

        val intentFilter = IntentFilter()
        intentFilter.addAction(PrefKeys.screenOffKey)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; onDestroy unregisters
        // it.
        ContextCompat.registerReceiver(context, refreshReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        updateKeepScreenOn()
    }

    private fun loadBannerAd(adSize: AdSize) {
        adView?.adUnitId = getString(R.string.adUnitId)
        adView?.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        // Hides the placeholder once a banner arrives; INVISIBLE keeps the placeholder's space in
        // the layout.
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                binding.adPlaceholder.visibility = View.INVISIBLE
            }
        }
    }

    private fun setupAdapter() {
        maRecListAdapter = RecordingListAdapter()
        maRecListAdapter.setListener(object : RecordingListAdapter.RecordingActionListener {
            override fun onMoreClick(view: View, myRecModel: RecordingModel, position: Int) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupBinding = PopupMenuBinding.inflate(inflater)
                val popupView: View = popupBinding.root

                // The last argument makes the popup focusable, so a back press dismisses it.
                val popupWindow = PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )

                val firstVisiblePosition = findFirstVisibleItemPosition()

                // The popup is shifted 100 px to the right; for the first visible row it is raised
                // 200 px instead of dropping straight below the anchor.
                popupWindow.showAsDropDown(view, 100,if(firstVisiblePosition == position) -200 else 0) // Display the popup window below the more view

                popupBinding.shareButton.setOnClickListener {
                    popupWindow.dismiss()
                    shareFile(myRecModel.file)
                }

                popupBinding.deleteButton.setOnClickListener {
                    popupWindow.dismiss()

                    val confirmDialog = ConfirmDialog(context)
                    confirmDialog.setListener(object : ConfirmDialog.Listener {
                        override fun onConfirm() {
                            if (myRecModel.file.exists()) {
                                myRecModel.file.delete()
                            }
                            // Removed at the same position in recordList and the adapter to keep
                            // them aligned, then clearAll ends any selection in progress.
                            val pos = recordList.indexOf(myRecModel)
                            recordList.removeAt(pos)
                            maRecListAdapter.removeItem(pos)
                            maRecListAdapter.clearAll()
                            updateEmptyState()
                        }
                    })
                    confirmDialog.show()
                }
            }

            // show is true while selection mode is on: the select button gives way to select-all
            // and delete, and select-all is marked selected only when every recording is selected.
            override fun onSelectionChanged(recording: RecordingModel?, show: Boolean) {
                binding.selectButton.visibility = if (show) View.GONE else View.VISIBLE
                binding.selectAllButton.visibility = if (show) View.VISIBLE else View.GONE
                binding.deleteButton.visibility = if (show) View.VISIBLE else View.GONE
                binding.selectAllButton.isSelected = recordList.size == maRecListAdapter.selectedList.size
            }

            override fun onStateChanged() {
                // The select button is hidden while any recording is playing
                for (model in recordList) {
                    if (model.isPlaying) {
                        // recordList cannot be empty inside this loop, so a playing item always
                        // makes the button INVISIBLE, which keeps its space in the layout.
                        if(recordList.isNotEmpty())
                            binding.selectButton.visibility = View.INVISIBLE
                        else
                            binding.selectButton.visibility = View.GONE
                        return
                    }
                }
                if(recordList.isNotEmpty())
                    binding.selectButton.visibility = View.VISIBLE
                else
                    binding.selectButton.visibility = View.GONE
            }
        })
        // Context and the file list are set before the adapter is attached, and loadRecordings
        // runs last so the adapter exists when the scan notifies it.
        maRecListAdapter.setContext(context)

        maRecListAdapter.setFileList(recordList)
        binding.recyclerView.adapter = maRecListAdapter
        (binding.recyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        loadRecordings()
    }

    private fun updateKeepScreenOn() {
        // When the stored isScreenDim flag is set the window keeps the screen on, and otherwise
        // the flag is cleared, so running this again after the broadcast applies a changed
        // preference.
        if (maPrefUtils.isScreenDim) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun shareFile(file: File) {
        // The authority is the package name plus ".provider"; the content URI lets the receiving
        // app read the recording without direct access to the file.
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            file
        )

        val appPackageName = context.packageName
        val shareMessage = """
                ${resources.getString(R.string.appName)}
                
                Check out the App at: https://play.google.com/store/apps/details?id=$appPackageName
                """.trimIndent()
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "audio/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        context.startActivity(Intent.createChooser(shareIntent, "Send Audio:"))
    }

    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == PrefKeys.screenOffKey) updateKeepScreenOn()
        }
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        // Pairs with the registration in initialize.
        unregisterReceiver(refreshReceiver)
        maRecListAdapter.stopPlayback()
        adView?.destroy()
        super.onDestroy()
    }

    override fun onStop() {
        // Stops audio whenever the screen stops being visible; onDestroy stops it again.
        maRecListAdapter.stopPlayback()
        super.onStop()
    }

    override fun onBackPressed() {
        // Back first leaves selection mode, and only outside selection mode does the screen close
        // and AdLoader.showAd run.
        if(maRecListAdapter.isSelectionMode)
            maRecListAdapter.clearAll()
        else{
            super.onBackPressed()
            AdLoader.showAd(this, null)
        }
    }
}
