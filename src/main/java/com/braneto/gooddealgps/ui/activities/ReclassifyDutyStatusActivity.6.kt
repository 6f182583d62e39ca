package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.ui.listeners.BaseTrackingActivity
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2
import databinding.AddressFormBinding
import app.driver.DriverSettingsStore
import io.realm.Realm
import L4.k_2
import app.event.Event
import app.event.LogBase
import app.event2.ErrorNotifyEvent
import app.event2.ErrorResultEvent

class ReclassifyDutyStatusActivity : BaseTrackingActivity() {

    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    var selectedDutyStatus = 0
    var eventType = 0
    var selectedStartTime: Long = 0
    var selectedEndTime: Long = 0
    var solreTix: LogBase? = null
    var dialog: AlertDialog? = null
    var editedEvent: Event? = null
    var dataNotSynced = false

    lateinit var binding: AddressFormBinding
    var note: String = ""
    var enteredNote: String = ""

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_refresh -> {
                try {
                    refreshView()
                } catch (e: Exception) {
                    // do nothing
                }
                return true
            }

            R.id.action_save -> {
                note = binding.noteInput.text.toString()
                // enteredNote holds the location text, while note holds the note field.
                enteredNote = binding.locationInput.getText().toString()

                // Zero means no duty status has been chosen. Each check returns true to consume
                // the menu event and stops at the first failure, so at most one message appears.
                if (selectedDutyStatus == 0) {
                    Toast.makeText(
                        this, getString(R.string.select_duty_status), Toast.LENGTH_LONG
                    ).apply {
                        // Text toasts ignore setGravity from API 30 on, so the centring is applied
                        // only below that level.
                        if (Build.VERSION.SDK_INT < 30) setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }.show()
                    return true
                }

                if (enteredNote.isEmpty()) {
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.enter_location), TSnackbar.LENGTH_LONG)


                    val layout = snack.view
                    // This cast requires the snackbar view to carry CoordinatorLayout params. Any
                    // other parent layout throws ClassCastException.
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()


                    binding.locationInput.requestFocus()
                    return true
                }

                // A location is required for everyone, but the length limits apply only to
                // ELD-compliant drivers. For example, "abcd" is rejected and "abcde" passes.
                if (prefs.isDriverEldCompliant && enteredNote.length < 5) {
                    // Location should have at least 5 characters
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.error_location_length), TSnackbar.LENGTH_LONG)
                    val layout = snack.view
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()
                    binding.locationInput.requestFocus()
                    return true
                }

                if (prefs.isDriverEldCompliant && note.isEmpty()) {
                    // Note must not be empty
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.enter_note_when_edit), TSnackbar.LENGTH_LONG)

                    val layout = snack.view
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()

                    binding.noteInput.requestFocus()
                    return true

                }

                // After the empty check above, this rejects notes of 1 to 3 characters. For
                // example, "abc" fails and "abcd" passes.
                if (prefs.isDriverEldCompliant && note.isNotEmpty() && note.length < 4) {
                    // If note was added, it should have at least 4 characters
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.error_note_length), TSnackbar.LENGTH_LONG)

                    val layout = snack.view
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()

                    binding.noteInput.requestFocus()
                    return true
                }


                if (prefs.isDriverEldCompliant) {
                    // For ELD-compliant drivers solreTix must already be loaded at this point,
                    // because the non-null assertion throws on a null log before any dialog or
                    // save.
                    val signatureImage: String = solreTix!!.signature
                    // When the log already holds a signature, nothing is saved yet. The save only
                    // runs as saveEvent(true) if the user confirms in this dialog, and Cancel
                    // leaves the edit unsaved.
                    if (signatureImage.isNotEmpty()) {
                        val builder = AppCompatAlertDialog.Builder(this)
                        builder.setTitle(R.string.title_clear_signature)
                        builder.setMessage(getString(R.string.error_clear_signature))
                        builder.setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }
                        builder.setPositiveButton(R.string.save_changes) { _, _ ->
                            saveEvent(true)
                        }
                        val dialog = builder.create()
                        dialog.show()
                        return true
                    }
                }
                // The user does not have a signature or is not ELD compliant
                try {
                    saveEvent(false)
                } catch (e: Exception) {
                    // do nothing
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The bundle keys differ from the field names. "open_warning_dialog" carries dataNotSynced
        // and "text_location" carries enteredNote.
        savedInstanceState.putBoolean("open_warning_dialog", dataNotSynced)
        savedInstanceState.putInt("selected_duty_status", selectedDutyStatus)
        savedInstanceState.putString("text_location", enteredNote)
        savedInstanceState.putString("note", note)
        savedInstanceState.putLong("selected_start_time", selectedStartTime)
        savedInstanceState.putLong("selected_end_time", selectedEndTime)

        savedInstanceState.putParcelableArrayList("original_chart_points", originalChartPoints)
        savedInstanceState.putParcelableArrayList("current_chart_points", currentChartPoints)
    }

    var allDutyStatusEvents: ArrayList<Event?> = arrayListOf()
    var originalChartPoints: ArrayList<Parcelable?> = arrayListOf()
    var currentChartPoints: ArrayList<Parcelable?> = arrayListOf()

    @k_2
    fun onEvent(event: ErrorResultEvent) {
        // The dialog is dismissed before the result is handled, because both outcomes close the
        // activity.
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }

        val errorResult = event.errorResult
        // Only success and "other failure" touch hosAlarmsSync. A 401 or 404 with error 1 leaves
        // it unchanged, and every branch ends in finish().
        if (errorResult != null && errorResult.isSuccess()) {
            prefs.hosAlarmsSync = true
        } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_unauthorized))
            d_2.O(this, prefs)
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_id_not_found))
            d_2.O(this, prefs)
        } else {
            prefs.hosAlarmsSync = false
        }
        finish()
    }

    @k_2
    fun onEvent(event: ErrorNotifyEvent) {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }

        val errorResult = event.errorResult
        if (errorResult != null && errorResult.isSuccess()) {
            // loadLog and loadEvent run before the transaction so that solreTix and editedEvent
            // refer to freshly loaded objects. Any exception cancels the whole transaction, so the
            // flags and the note are written together or not at all.
            try {
                loadLog()
                loadEvent()
                realmDB.beginTransaction()
                solreTix?.yardMoveEnabled = true
                editedEvent?.let {
                    it.syncFlag = true
                    // The note typed by the user is stored as the event's check value once the
                    // server accepts the change.
                    it.eventDataCheckValue = note
                }
                realmDB.commitTransaction()
            } catch (e: Exception) {
                realmDB.cancelTransaction()
            }
        } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_unauthorized))
            d_2.O(this, prefs)
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_id_not_found))
            d_2.O(this, prefs)
        }
        // The activity closes for every result, including failures that changed nothing.
        finish()
    }


}
