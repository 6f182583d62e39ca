/*
 * Lists the system issues passed in the fragment arguments and offers to clear them. Each issue
 * gets one row with its title, its time and, for most codes, a comment field. onCreateDialog
 * builds the rows and collects the visible comment fields in editTexts in issue order; mode 1 of
 * DialogClickListener later reads them by position. The buttons depend on whether any issue can be
 * cleared: Clear and Cancel when one can, otherwise just OK. The host activity must implement
 * OnClearListener, which onAttach stores in listener so the click listeners can report a clear or
 * a cancel.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.dialogs2.TimeZoneUtils
import com.braneto.gooddealgps.R
import model.ParcelableItem
import java.util.ArrayList

class ClearSystemIssueDialogFragment : DialogFragment() {
    /**
     * Callbacks to the host: onClearSystemIssues receives the whole issue list after Clear, and
     * onCancel fires after OK or Cancel.
     */
    interface OnClearListener {
        fun onClearSystemIssues(systemIssuesLogOnDriverLog: ArrayList<ParcelableItem>?)
        fun onCancel()
    }

    var listener: OnClearListener? = null

    private var binding: LinearLayout? = null

    /**
     * Public so that DialogClickListener can read the typed comments; it holds one entry per row
     * whose comment field stays visible.
     */
    val editTexts = ArrayList<EditText>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity as AppCompatActivity
        val view = LayoutInflater.from(context).inflate(R.layout.clear_vehicle_issue_layout, null, false)
        if (view.findViewById<LinearLayout>(R.id.contentLayout) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.contentLayout))
        }
        binding = view as LinearLayout

        val systemIssuesLogOnDriverLog = if (arguments != null) {
            val bundle = requireArguments()
            bundle.getParcelableArrayList<ParcelableItem>("com.braneto.gooddeal.gps.EXTRA_SYSTEM_ISSUES")
        } else {
            null
        }

        // Only an OK button is offered when no listed issue can be cleared
        var nothingToClear: Boolean
        // Starts as true and becomes false at the first issue whose name is not "5". For example,
        // issues named "5","5" give only OK, while "5","P" give Clear and Cancel.
        if (systemIssuesLogOnDriverLog != null && systemIssuesLogOnDriverLog.isNotEmpty()) {
            nothingToClear = true
            systemIssuesLogOnDriverLog.forEach { parcelableObj ->
                if (parcelableObj.name != "5") {
                    nothingToClear = false
                }
                val linearLayout: LinearLayout = binding!!.findViewById(R.id.contentLayout)
                val sharedPreferences = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val rowView = inflater.inflate(R.layout.clear_vehicle_issue_row, linearLayout, false) as LinearLayout
                val systemIssueView: TextView = rowView.findViewById(R.id.systemIssueView)
                // Maps the issue code to its title. Codes "3" and "L" also show the missing-data
                // warning, and an unknown code gets an empty title.
                val diagnostic = when (parcelableObj.name) {
                "P" -> getString(R.string.malfunction_title1)
                "E" -> getString(R.string.malfunction_title2)
                "T" -> getString(R.string.malfunction_title3)
                "1" -> getString(R.string.data_diagnostic_title1)
                "2" -> getString(R.string.data_diagnostic_title2)
                "3" -> {
                    val warningView: TextView = rowView.findViewById(R.id.warningView)
                    warningView.visibility = View.VISIBLE
                    warningView.text = getString(R.string.word_example_exclam) + getString(R.string.word_missing_required_data_elements)
                    getString(R.string.data_diagnostic_title3)
                }
                "4" -> getString(R.string.data_diagnostic_title4)
                "R" -> getString(R.string.malfunction_title5)
                "S" -> getString(R.string.malfunction_title6)
                "V" -> getString(R.string.malfunction_title8)
                "5" -> getString(R.string.data_diagnostic_title5)
                "6" -> "NEW DIAGNOSTIC"
                "L" -> {
                    val warningView: TextView = rowView.findViewById(R.id.warningView)
                    warningView.visibility = View.VISIBLE
                    warningView.text = getString(R.string.word_example_exclam) + getString(R.string.word_missing_required_data_elements)
                    getString(R.string.malfunction_title4)
                }
                else -> ""
            }
            systemIssueView.text = diagnostic
                val dateTime: TextView = rowView.findViewById(R.id.dateTime)
                val dateTimeFormat = getString(R.string.date_time_format)
                // Times are shown in the driver_log_time_zone setting, falling back to Central
                // Standard Time when it is unset.
                val timeZone = sharedPreferences.getString("driver_log_time_zone", "Central Standard Time") ?: "Central Standard Time"
                dateTime.text = TimeZoneUtils.formatDate(parcelableObj.time, dateTimeFormat, timeZone)
                val commentEditText: EditText = rowView.findViewById(R.id.commentEditText)
                // A row titled like code "5" hides its comment field and gets an extra note after
                // its time. It is not added to editTexts, which matches DialogClickListener
                // skipping "5" issues when indexing comments.
                if (diagnostic == getString(R.string.data_diagnostic_title5)){
                    commentEditText.visibility = View.GONE
                    dateTime.append(getString(R.string.word_rows_to_map))
                } else {
                    editTexts.add(commentEditText)
                }
                // Inserting at childCount appends the row, so rows keep the order of the issue
                // list.
                linearLayout.addView(rowView, linearLayout.childCount)
            }
        } else {
            val text = getString(R.string.system_issue_error)
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(context, text, duration)
            // With no issues, a short toast reports the error and the dialog still opens with only
            // OK; the toast is centred only below API level R.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            nothingToClear = true
        }

        val builder = AlertDialog.Builder(context)

        val dialogBuilder = builder.setView(binding!!)
        if (nothingToClear) {
            dialogBuilder.setPositiveButton(getString(R.string.word_ok), DismissClickListener(this@ClearSystemIssueDialogFragment))
        } else {
            dialogBuilder.setPositiveButton(getString(R.string.word_clear), DialogClickListener(systemIssuesLogOnDriverLog, this@ClearSystemIssueDialogFragment, 1))
                .setNeutralButton(getString(R.string.word_cancel), DismissClickListener(this@ClearSystemIssueDialogFragment))
        }

        return dialogBuilder.create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is rethrown with a clearer message, so a host without OnClearListener
            // crashes at attach time.
            listener = activity as OnClearListener
        } catch (e: ClassCastException) {
            // The host activity does not implement the listener interface,
            // so we can't interact with the host from the fragment
            throw ClassCastException("ClearSystemIssueDialogFragment must implement OnClearListener")
        }
    }
}
