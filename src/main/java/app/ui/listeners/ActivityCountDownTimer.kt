/*
 * Runs the finish step for two screens from one countdown timer, with mode 0 tied to
 * StartStopDrivingActivity and mode 1 to SyncDataActivity by the constructor used. All work
 * happens in onFinish, which casts activity back to that screen and edits its views and fields
 * directly. Mode 0 resets the chart to a full one-minute arc and posts a DrivingTimerTask. Mode 1
 * either reveals the button or warns and restarts the activity's timer with a larger
 * timeoutMillis.
 */
package app.ui.listeners

import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.StartStopDrivingActivity
import com.braneto.gooddealgps.ui.activities.SyncDataActivity
import com.bumptech.glide.d_2
import com.google.android.material.snackbar.Snackbar
import com.hookedonplay.decoviewlib.DecoView
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper
import androidx.core.content.ContextCompat as ColorUtils

class ActivityCountDownTimer : CountDownTimer {

    // 0: StartStopDrivingActivity, 1: SyncDataActivity
    @JvmField
    val mode: Int
    /**
     * Cast in onFinish to StartStopDrivingActivity or SyncDataActivity; both vals are set only by
     * the constructors, so mode always matches the screen type.
     */
    @JvmField
    val activity: BaseTrackingActivity

    constructor(activity: SyncDataActivity, millisInFuture: Long) : super(millisInFuture, 1000) {
        this.activity = activity
        mode = 1
    }

    /**
     * A zero duration makes start() call onFinish at once without ticking, so this mode uses the
     * timer only to run its finish step.
     */
    constructor(activity: StartStopDrivingActivity) : super(0L, 1000L) {
        this.activity = activity
        mode = 0
    }

    override fun onTick(millisUntilFinished: Long) {
        when (mode) {
            0 -> {
            }
            else -> {
            }
        }
    }

    override fun onFinish() {
        when (mode) {
            0 -> {
                (activity as StartStopDrivingActivity).apply screen@{
                    statusItem?.isVisible = false
                    inspectionItem?.isVisible = false

                    val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.change_status_automatically_message), Snackbar.LENGTH_INDEFINITE)
                    snackBar.view.apply {
                        // The cast needs the banner view to sit in a CoordinatorLayout, otherwise
                        // it throws; TOP with FILL_HORIZONTAL places the banner on the top edge at
                        // full width.
                        layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                            gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        }
                        setBackgroundColor(ColorUtils.getColor(this@screen, R.color.color_orange_100))
                        findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(Color.WHITE)
                    }
                    snackBar.show()
                    prefs.putBoolean("auto_stop_driving", false)

                    // Removes any pending post of the old task before a new Handler replaces it
                    // below, so two copies are not scheduled together.
                    if (handler2 != null && refreshTask2 != null) {
                        handler2!!.removeCallbacks(refreshTask2!!)
                        handler2 = null
                        refreshTask2 = null
                    }

                    (binding.footerView as DecoView).apply {
                        // Clears earlier series so only the arc added below is drawn.
                        deleteAll()
                    }

                    // Progress 60 on the range 0..60 starts the chart full, matching the 60 seconds
                    // shown as "00:01:00".
                    progress = 60f

                    val seriesItemRight = SeriesItem.Builder(ColorUtils.getColor(this, R.color.color_orange_background))
                        .setRange(0f, 60f, progress)
                        .setShowLineBackground(false)
                        .setLineWidth(5f)
                        .build()
                    binding.priceText.text = "00:01:00"
                    binding.titleText.text = getString(R.string.start_trip_finishing)
                    (binding.footerView as DecoView).addSeries(seriesItemRight)
                    if (binding.confirmButton.isShown) binding.confirmButton.visibility = View.GONE

                    // A main-looper Handler runs DrivingTimerTask on the UI thread; post queues it
                    // to start at once rather than after a delay.
                    handler2 = Handler(Looper.getMainLooper())
                    refreshTask2 = DrivingTimerTask(this, 1)
                    handler2!!.post(refreshTask2!!)
                }
            }
            else -> {
                (activity as SyncDataActivity).apply screen@{
                    // Needs exact equality, so only a value stepped onto 75000 by the 15000
                    // increments below counts, e.g. 45000, then 60000, then 75000.
                    if (timeoutMillis == 75000L) {
                        binding.progressBar.visibility = View.GONE
                        binding.messageText.visibility = View.GONE

                        binding.button.visibility = View.VISIBLE
                        // When d_2.L(this) returns false the next screen opens directly; otherwise
                        // a timeout toast is queued instead.
                        if (!d_2.L(this)) {
                            openNextScreen()
                        } else {
                            runOnUiThread(TimeoutToastRunnable(this, 1))
                        }
                    } else {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.slow_connection), Snackbar.LENGTH_LONG)
                        snackBar.view.apply {
                            layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                                gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            }
                            setBackgroundColor(ColorUtils.getColor(this@screen, R.color.color_orange_timeout_background))
                            findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(Color.WHITE)
                        }
                        snackBar.show()
                        // Each slow-connection finish adds 15 seconds, moving timeoutMillis toward
                        // the 75000 tested above.
                        timeoutMillis += 15000
                        if (timer != null) {
                            // Cancel then start runs the countdown again from the duration the
                            // timer was built with, so another onFinish follows; nothing happens
                            // while timer is null.
                            timer!!.cancel()
                            timer?.start()
                        }
                    }
                }
            }
        }
    }

    private fun pauseCountdown(millisUntilFinished: Long) {
    }

    private fun resumeCountdown(millisUntilFinished: Long) {
    }
}
