package com.braneto.gooddealgps.ui.activities

import android.app.TimePickerDialog
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.Button
import android.widget.RadioButton
import app.ui.listeners.BaseTrackingActivity
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2
import app.binding.ActivityEditDutyStatusBinding
import app.event.Event
import util.ColorUtils
import util.DrawableUtils

/**
 * Keeps one duty-status selection across four buttons. Each select* method highlights its own
 * button and resets the other three, and selectedDutyStatus is always set by whichever select*
 * method ran last.
 */
class EditDutyStatusActivity : BaseTrackingActivity(), TimePickerDialog.OnTimeSetListener {
    lateinit var binding: ActivityEditDutyStatusBinding

    // 11 on duty, 12 off duty, 13 sleeper berth, 14 driving, 31 personal conveyance, 32 yard move
    var selectedDutyStatus = 0
    var isReady = false
    var endTime: Long = 0L
    var endTime2: Long = 0L
    var eventId: Long = 0L
    var solreTix: Event? = null

    /**
     * Only changes which on-duty background is shown; the status code stays 11 either way.
     */
    var useWaitingTime = false

    var events = arrayListOf<Event>()
    /**
     * While true, the select* methods only restyle the buttons and update the status fields, and
     * updateDisplay is not called.
     */
    var firstRun: Boolean = true

    // 0 no special status, 1 personal conveyance, 2 yard move
    var selectedRadio: Int = 0

    /**
     * Restores the buttons from selectedDutyStatus. Values outside 11, 12, 13, 14, 31 and 32,
     * including the initial 0, leave the buttons and fields untouched.
     */
    fun refreshSelection() {
        when (selectedDutyStatus) {
            11 -> selectOnDutyMode()
            12 -> selectOffDutyMode()
            14 -> selectDrivingMode()
            13 -> selectSleeperMode()
            31 -> {
                // Must be set before selectOnDutyMode runs, because that method reads
                // selectedRadio to choose between 31 and 11. Without it, a stored 31 would come
                // back as plain on duty (11).
                selectedRadio = 1
                (binding.personalConveyanceRadio as RadioButton).setChecked(true)
                selectOnDutyMode()
            }
            32 -> {
                // Same ordering rule as above: selectDrivingMode turns selectedRadio 2 into status
                // 32, otherwise into 14.
                selectedRadio = 2
                (binding.yardMoveRadio as RadioButton).setChecked(true)
                selectDrivingMode()
            }
        }
    }

    /**
     * Selects sleeper berth (13), which allows no special status, so any personal conveyance or
     * yard move choice is cleared.
     */
    fun selectSleeperMode() {
        var backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_selected)
        (binding.sleeperButton as Button).background = backgroundLayout
        var color = ColorUtils.getColor(this, R.color.whiteColor)
        (binding.sleeperButton as Button).setTextColor(color)
        selectedDutyStatus = 13

        if(selectedRadio != 0) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.onDutyButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.onDutyButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.offDutyButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.offDutyButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.drivingButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.drivingButton as Button).setTextColor(color)

        d_2.r0(binding.sleeperText, R.style.DailyLogSelectionButtonTextView) // Set text style for the selected button
        color = ColorUtils.getColor(this, R.color.sleeperColor)
        binding.sleeperText.setTextColor(color)

        d_2.r0(binding.onDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.offDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.drivingText, R.style.DailyLogDrivingButtonTextView)

        // Errors from updateDisplay are logged and dropped, so the new selection stays applied
        // even if the display update fails.
        if(!firstRun) {
            try {
                updateDisplay()
            } catch(e: Exception) {
                Log.d("EditDutyStatus", "error" + e.message)
            }
        }
    }


    /**
     * Selects on duty. With personal conveyance chosen (selectedRadio 1) the status becomes 31 and
     * keeps that radio; otherwise it becomes 11.
     */
    fun selectOnDutyMode() {
        var backgroundLayout : Drawable?
        var color : Int

        if(selectedRadio == 1) {
            backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_personal)
            (binding.onDutyButton as Button).background = backgroundLayout
            selectedDutyStatus = 31
        } else {
            // Both branches give status 11 and differ only in the background drawable.
            if(useWaitingTime) {
                backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_waiting)
                (binding.onDutyButton as Button).background = backgroundLayout
                selectedDutyStatus = 11
            } else {
                backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_on_duty)
                (binding.onDutyButton as Button).background = backgroundLayout
                selectedDutyStatus = 11
            }
        }

        color = ColorUtils.getColor(this, R.color.whiteColor)
        (binding.onDutyButton as Button).setTextColor(color)

        // Yard move belongs only to driving, so it is cleared here. Personal conveyance (1) is
        // left as it is.
        if(selectedRadio == 2) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.offDutyButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.offDutyButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.drivingButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.drivingButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.sleeperButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.sleeperButton as Button).setTextColor(color)

        d_2.r0(binding.onDutyText, R.style.DailyLogSelectionButtonTextView)
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        binding.onDutyText.setTextColor(color)

        d_2.r0(binding.offDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.drivingText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.sleeperText, R.style.DailyLogDrivingButtonTextView)

        if(!firstRun) {
            try {
                updateDisplay()
            } catch(e: Exception) {
                Log.d("EditDutyStatus", "error" + e.message)
            }
        }
    }

    /**
     * Selects driving. With yard move chosen (selectedRadio 2) the status becomes 32; otherwise it
     * becomes 14.
     */
    fun selectDrivingMode() {
        var backgroundLayout: Drawable?

        var color: Int

        if(selectedRadio == 2) {
            backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_yard)
            (binding.drivingButton as Button).background = backgroundLayout
            selectedDutyStatus = 32
        } else {
            backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_driving)
            (binding.drivingButton as Button).background = backgroundLayout
            selectedDutyStatus = 14
        }

        color = ColorUtils.getColor(this, R.color.whiteColor)
        (binding.drivingButton as Button).setTextColor(color)

        // Personal conveyance belongs only to on duty, so it is cleared here. Yard move (2) is
        // left as it is.
        if(selectedRadio == 1) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.onDutyButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.onDutyButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.offDutyButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.offDutyButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.sleeperButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.sleeperButton as Button).setTextColor(color)

        d_2.r0(binding.drivingText, R.style.DailyLogSelectionButtonTextView)
        color = ColorUtils.getColor(this, R.color.drivingColor)
        binding.drivingText.setTextColor(color)

        d_2.r0(binding.onDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.offDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.sleeperText, R.style.DailyLogDrivingButtonTextView)

        // Unlike the other select* methods, an exception from updateDisplay here is dropped
        // without being logged.
        if(!firstRun) {
            try {
                updateDisplay()
            } catch(e: Exception) {

            }
        }
    }

    /**
     * Selects off duty (12). Like sleeper berth, it clears any special status.
     */
    fun selectOffDutyMode() {
        var backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_off_duty)
        (binding.offDutyButton as Button).background = backgroundLayout
        var color = ColorUtils.getColor(this, R.color.whiteColor)
        (binding.offDutyButton as Button).setTextColor(color)
        selectedDutyStatus = 12

        // Sets the regular radio back to checked so the radio group matches selectedRadio 0.
        if(selectedRadio != 0) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.onDutyButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.onDutyButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.drivingButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.drivingButton as Button).setTextColor(color)

        backgroundLayout = DrawableUtils.getDrawable(this, R.drawable.radio_unselected)
        (binding.sleeperButton as Button).background = backgroundLayout
        color = ColorUtils.getColor(this, R.color.darkGrayColor)
        (binding.sleeperButton as Button).setTextColor(color)

        d_2.r0(binding.offDutyText, R.style.DailyLogSelectionButtonTextView) // Set text style for the selected button
        color = ColorUtils.getColor(this, android.R.color.holo_orange_dark)
        binding.offDutyText.setTextColor(color)

        d_2.r0(binding.onDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.drivingText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.sleeperText, R.style.DailyLogDrivingButtonTextView)

        if(!firstRun) {
            try {
                updateDisplay()
            } catch(e: Exception) {
                Log.d("EditDutyStatus", "error" + e.message)
            }
        }
    }
}
