/*
 * Shows a start screen for three seconds while the application object loads an ad. When the
 * countdown ends, it asks the application object to show the ad, and once the ad flow reports
 * completion it opens the starter screen if the disclaimer was accepted or the disclaimer screen
 * otherwise. The timer is kept in a field so onDestroy can cancel it.
 */
package voicerecording.livehearing.hearingamplifier.uu.aa

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import app.recorder.PrefsStore
import voicerecording.livehearing.hearingamplifier.bb.MyApplication

class MaSpActivity : AppCompatActivity() {

        private var countdown: CountDownTimer? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val application = application as MyApplication
            application.loadAd(this)
            startCountdown(3)

        }

        private fun startCountdown(durationSeconds: Long) {
            // A duration of 3 gives a 3000 ms timer; the one-second ticks do nothing, and only
            // onFinish acts.
            countdown = object : CountDownTimer(durationSeconds * 1000, 1000) {

                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    val application = application as MyApplication
                    // Navigation waits for this callback, so the next screen opens only after the
                    // ad flow ends.
                    application.showAdIfAvailable(this@MaSpActivity, object : MyApplication.OnShowAdCompleteListener {
                        override fun onShowAdComplete() {
                            navigateToNextScreen()
                        }
                    })
                }
            }.start()
        }

        override fun onDestroy() {
            // A screen that is left or rotated during the countdown neither shows the ad nor
            // navigates; a recreated one starts its own countdown.
            countdown?.cancel()
            super.onDestroy()
        }

        private fun navigateToNextScreen() {
            val prefs = PrefsStore(this)
            // The stored flag chooses the destination: the disclaimer screen is shown until it has
            // been accepted.
            val intent = if (prefs.isDeclaimerAccepted) {
                Intent(this, MaStarterActivity::class.java)
            } else {
                Intent(this, MaDeclActivity::class.java)
            }
            startActivity(intent)
        }
}
