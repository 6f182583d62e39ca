package com.braneto.gooddealgps.ui.activities

import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.EditDutyStatusDialogListener
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import compat.ColorUtils
import app.binding.ActivityEditDutyStatusBinding
import dialogs.AlertDialogBuilder
import app.event.LogBase
import preferences.AppPreferences
import snackbar.SnackbarHelper

class EditDutyStatusActivity : BaseTrackingActivity(), TimePickerDialog.OnTimeSetListener {

    lateinit var binding: ActivityEditDutyStatusBinding

    private lateinit var prefs: AppPreferences

    /**
     * A value of 0 means no duty status has been chosen, and Save rejects it.
     */
    private var selectedDutyStatus: Int = 0
    private var eventDutyStatus: Int = 0
    private var selectedStartTime: Long = 0
    private var lastSavedTime: Long = 0
    private var endTime: Long = 0
    private var log: LogBase? = null
    private var insertedDutyStatus: Boolean = false
    private var useWaitingTime: Boolean = false
    private var isEditMode: Boolean = false
    private var openWarningDialog: Boolean = false
    private var note: String = ""
    private var locationText: String = ""
    /**
     * The nullable Parcelable element type matches what putParcelableArrayList accepts.
     */
    private var originalChartPoints = ArrayList<Parcelable?>()
    private var currentChartPoints = ArrayList<Parcelable?>()


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home    -> {this.finish(); return true}
            // Cancel reverts only when not in edit mode. Any exception from revertEdits is
            // ignored, and the activity stays open.
            R.id.menuItemCancel  -> {try {if (!isEditMode) {revertEdits()}} catch (e: Exception) {}; return true}
            R.id.menuItemSave    -> {
                                    // note is stored before validation runs, so the typed text is
                                    // kept in state even when the save is rejected.
                                    note = binding.noteInput.text.toString()
                                    val locInput = binding.locationInput.text.toString()
                                    // Validation runs in a fixed order: duty status, then
                                    // location, then note. The first failure shows its message and
                                    // returns true, which stops the save.
                                    if (selectedDutyStatus == 0) {
                                        // Toast.setGravity has no effect on text toasts from
                                        // Android R (API 30) onward, so centering is only applied
                                        // on older versions.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)   Toast.makeText(this, getString(R.string.select_duty_status), Toast.LENGTH_LONG).apply {setGravity(Gravity.CENTER_VERTICAL, 0, 0);} .show()
                                        else                                                 Toast.makeText(this, getString(R.string.select_duty_status), Toast.LENGTH_LONG).show()
                                        return true
                                    }
                                    if (locInput.isEmpty()) {
                                        // The snackbar is moved to the top and stretched to full
                                        // width, presumably so the soft keyboard does not hide it.
                                        SnackbarHelper.make(binding.layoutMain, getString(R.string.enter_location), TSnackbar.LENGTH_LONG).apply {
                                            (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                            view.setBackgroundColor(ColorUtils.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                            view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                        }.show()
                                        binding.locationInput.requestFocus()
                                        return true
                                    }
                                    else {
                                        // ELD-compliant drivers need a location of at least 5
                                        // characters; "Home" (4) is rejected.
                                        if (prefs.IS_DRIVER_ELD_COMPLIANT && locInput.length < 5) {
                                            SnackbarHelper.make(binding.layoutMain, getString(R.string.error_location_length), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ColorUtils.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                            binding.locationInput.requestFocus()
                                            return true
                                        }
                                    }
                                    // The message shown depends on isEditMode. Either way the save
                                    // stops and focus moves to the note field.
                                    if (prefs.IS_DRIVER_ELD_COMPLIANT && note.isEmpty()) {
                                        if (isEditMode) {
                                            SnackbarHelper.make(binding.layoutMain, getString(R.string.enter_note), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ColorUtils.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                        }
                                        else {
                                            SnackbarHelper.make(binding.layoutMain, getString(R.string.enter_note_when_edit), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ColorUtils.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                        }
                                        binding.noteInput.requestFocus()
                                        return true
                                     }
                                    else    if (prefs.IS_DRIVER_ELD_COMPLIANT && note.isNotEmpty() && note.length < 4) {
                                            // Only reached for a non-empty note, since an empty
                                            // note returns above. For compliant drivers, notes of
                                            // 1 to 3 characters are rejected.
                                            SnackbarHelper.make(binding.layoutMain, getString(R.string.error_note_length), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ColorUtils.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                            binding.noteInput.requestFocus()
                                            return true
                                    }


                                    // loadLog() must run before the signature check, because that
                                    // check dereferences log with !! and would throw if log were
                                    // still null.
                                    this.loadLog()
                                        // A signed log needs confirmation before it is modified
                                        if(prefs.IS_DRIVER_ELD_COMPLIANT && (log!!.signature.isNotEmpty())) {
                                            // When the driver is ELD compliant and the log is
                                            // signed, nothing is saved here. The dialog's positive
                                            // button hands control to
                                            // EditDutyStatusDialogListener, and returning true
                                            // skips the saveLog call below.
                                            AlertDialogBuilder(this).apply {
                                                setMessage(getString(R.string.signed_log_reminder))
                                                setTitle(R.string.certified_log_warning)
                                                setNegativeButton(R.string.button_cancel, DialogCancelListener(1))
                                                setPositiveButton(R.string.modify_event, EditDutyStatusDialogListener(activity = this@EditDutyStatusActivity, 1))
                                                create().show()
                                            }
                                            return true
                                        }
                                    // Any exception from saveLog is discarded, so the menu item is
                                    // always reported as handled.
                                    try {saveLog(false)} catch (e: Exception) {}
                                    return true
            }
            else                  -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // These keys must match whatever restores the state. lastSavedTime, eventDutyStatus,
        // isEditMode and log are not written here.
        savedInstanceState.putBoolean("open_warning_dialog", openWarningDialog)
        savedInstanceState.putInt("selected_duty_status", selectedDutyStatus)
        savedInstanceState.putBoolean("use_waiting_time", useWaitingTime)
        savedInstanceState.putString("text_location", locationText)
        savedInstanceState.putString("note", note)
        savedInstanceState.putLong("selected_start_time", selectedStartTime)
        savedInstanceState.putLong("selected_end_time", endTime)
        savedInstanceState.putBoolean("inserted_duty_status", insertedDutyStatus)
        // Both the original and the edited chart points are saved, so each list survives activity
        // recreation separately.
        savedInstanceState.putParcelableArrayList("original_chart_points", originalChartPoints)
        savedInstanceState.putParcelableArrayList("current_chart_points", currentChartPoints)
    }

}
