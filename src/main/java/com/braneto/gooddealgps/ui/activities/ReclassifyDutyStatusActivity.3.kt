package com.braneto.gooddealgps.ui.activities

import app.event.Event
import app.ui.listeners.BaseTrackingActivity
import bindings.AddressFormBinding
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2
import compat.ColorUtils
import compat.ResourceHelper

/**
 * Three mutually exclusive duty status buttons. Each highlight method restyles all three, so
 * exactly one appears selected after any call.
 */
class ReclassifyDutyStatusActivity : BaseTrackingActivity() {
    lateinit var binding : AddressFormBinding
    /**
     * Holds the code from the last highlight call: 13, 31 or 32 for the first, second or third
     * button. It starts at 0.
     */
    var selectedDutyStatus : Int = 0
    var index : Int = 0
    var timestamp : Long = 0L

    /**
     * When false, every highlight call also runs rebuildLogs. When true, only the styling and
     * selectedDutyStatus change.
     */
    var enabled = true
    var firstEvent : Event? = null
    var allDutyStatusEvents = arrayListOf<Any>()


    // Marks the first status button and its header as selected and resets the other two.
    fun highlightFirstStatus() {
        binding.firstStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status_first_on)
        binding.firstStatusButton.setTextColor(ColorUtils.getColor(this, R.color.White))
        selectedDutyStatus = 13

        // Both other buttons are reset whichever one was on before, so repeated calls give the
        // same result.
        binding.secondStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status)
        binding.secondStatusButton.setTextColor(ColorUtils.getColor(this, R.color.TextGray))
        binding.thirdStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status)
        binding.thirdStatusButton.setTextColor(ColorUtils.getColor(this, R.color.TextGray))

        d_2.r0(binding.firstStatusHeader, R.style.DutyHeaderSelected)
        binding.firstStatusHeader.setTextColor(ColorUtils.getColor(this, R.color.DutyHeaderSelectedDriving))

        d_2.r0(binding.secondStatusHeader, R.style.DutyHeader)
        d_2.r0(binding.thirdStatusHeader, R.style.DutyHeader)

        // This runs after the styling, so the buttons and selectedDutyStatus are already updated
        // when rebuildLogs starts. Any exception it throws is dropped and the new selection stays.
        if (!enabled) {
            try {
                rebuildLogs()
            } catch (e: Exception) {
            }
        }
    }


    // Marks the second status button and its header as selected and resets the other two.
    fun highlightSecondStatus() {
        binding.secondStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status_second_on)
        selectedDutyStatus = 31

        binding.secondStatusButton.setTextColor(ColorUtils.getColor(this, R.color.White))

        binding.thirdStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status)
        binding.thirdStatusButton.setTextColor(ColorUtils.getColor(this, R.color.TextGray))
        binding.firstStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status)
        binding.firstStatusButton.setTextColor(ColorUtils.getColor(this, R.color.TextGray))

        d_2.r0(binding.secondStatusHeader, R.style.DutyHeaderSelected)
        binding.secondStatusHeader.setTextColor(ColorUtils.getColor(this, R.color.TextGray))

        d_2.r0(binding.thirdStatusHeader, R.style.DutyHeader)
        d_2.r0(binding.firstStatusHeader, R.style.DutyHeader)

        // Same order and rule as in highlightFirstStatus.
        if (!enabled) {
            try {
                rebuildLogs()
            } catch (e: Exception) {
            }
        }
    }


    // Marks the third status button and its header as selected and resets the other two.
    fun highlightThirdStatus() {
        binding.thirdStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status_third_on)
        binding.thirdStatusButton.setTextColor(ColorUtils.getColor(this, R.color.White))
        selectedDutyStatus = 32

        binding.secondStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status)
        binding.secondStatusButton.setTextColor(ColorUtils.getColor(this, R.color.TextGray))
        binding.firstStatusButton.background = ResourceHelper.getDrawable(this, R.drawable.btn_duty_status)
        binding.firstStatusButton.setTextColor(ColorUtils.getColor(this, R.color.TextGray))

        d_2.r0(binding.thirdStatusHeader, R.style.DutyHeaderSelected)
        binding.thirdStatusHeader.setTextColor(ColorUtils.getColor(this, R.color.DutyHeaderSelectedSleeping))

        d_2.r0(binding.secondStatusHeader, R.style.DutyHeader)
        d_2.r0(binding.firstStatusHeader, R.style.DutyHeader)

        // Same order and rule as in highlightFirstStatus.
        if (!enabled) {
            try {
                rebuildLogs()
            } catch (e: Exception) {
            }
        }
    }
}
