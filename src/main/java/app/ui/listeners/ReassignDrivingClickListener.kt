/*
 * Click handler for the three duty-status buttons on the reassign-driving screen, with the
 * constructor's action code choosing which button it serves. Action 0 selects off duty: it
 * restyles that button and label, resets the other two, and sets the activity's dutyStatus to 12.
 * Any code other than 0 or 1 does the same for on duty and sets dutyStatus to 14. Action 1 hands
 * off to the activity's applyThemeStyles. The listener keeps no state and writes straight into the
 * activity's binding and dutyStatus.
 */
package app.ui.listeners

import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.ReassignDrivingActivity
import com.bumptech.glide.d_2
import androidx.core.content.ContextCompat

class ReassignDrivingClickListener(private val activity: ReassignDrivingActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        with(activity) {
            // Only 0 and 1 are matched exactly, so any other code, such as 2 or -1, selects on
            // duty.
            when (action) {
                0 -> {
                    binding.btnOffDutyInner.background = ContextCompat.getDrawable(this, R.drawable.btn_red_background_for_reclscc)
                    binding.btnOffDutyInner.setTextColor(ContextCompat.getColor(this, R.color.white))
                    // dutyStatus is set in the same step as the visual selection, so the stored
                    // status and the highlighted button change together.
                    dutyStatus = 12
                    binding.btnSleepingBerthInner.background = ContextCompat.getDrawable(this, R.drawable.btn_white_background_for_reclscc)
                    binding.btnSleepingBerthInner.setTextColor(ContextCompat.getColor(this, R.color.teal_700))
                    binding.btnOnDutyInner.background = ContextCompat.getDrawable(this, R.drawable.btn_white_background_for_reclscc)
                    binding.btnOnDutyInner.setTextColor(ContextCompat.getColor(this, R.color.teal_700))
                    // The labels follow the buttons: txt9_9 goes on the selected label and txt9 on
                    // the other two.
                    d_2.r0(binding.OffDuty, R.style.txt9_9)
                    binding.OffDuty.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark))
                    d_2.r0(binding.SleepingBerth, R.style.txt9)
                    d_2.r0(binding.OnDuty, R.style.txt9)
                }
                // Action 1 changes neither dutyStatus nor any button here.
                1 -> {
                    applyThemeStyles()
                }
                else -> {
                    // This mirrors action 0 with off duty and on duty swapped, and the
                    // sleeping-berth button is reset in both branches.
                    binding.btnOnDutyInner.background = ContextCompat.getDrawable(this, R.drawable.btn_orange_background_for_reclscc)
                    dutyStatus = 14
                    binding.btnOnDutyInner.setTextColor(ContextCompat.getColor(this, R.color.white))
                    binding.btnSleepingBerthInner.background = ContextCompat.getDrawable(this, R.drawable.btn_white_background_for_reclscc)
                    binding.btnSleepingBerthInner.setTextColor(ContextCompat.getColor(this, R.color.teal_700))
                    binding.btnOffDutyInner.background = ContextCompat.getDrawable(this, R.drawable.btn_white_background_for_reclscc)
                    binding.btnOffDutyInner.setTextColor(ContextCompat.getColor(this, R.color.teal_700))
                    d_2.r0(binding.OnDuty, R.style.txt9_9)
                    binding.OnDuty.setTextColor(ContextCompat.getColor(this, 2131099684))
                    d_2.r0(binding.SleepingBerth, R.style.txt9)
                    d_2.r0(binding.OffDuty, R.style.txt9)
                }
            }
        }
    }
}
