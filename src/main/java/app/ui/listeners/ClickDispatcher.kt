package app.ui.listeners

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import app.belrovan.CreateAccountCarrierFragment
import app.event2.IntIdEvent
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.ResetPasswordBody
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.braneto.gooddealgps.ui.activities.ForgotPasswordActivity
import com.braneto.gooddealgps.ui.activities.SyncDataActivity
import com.bumptech.glide.d_2
import org.greenrobot.eventbus.EventBus

/**
 * One click listener for several screens; mode picks the screen and activity is that screen (an
 * activity or a fragment), cast by mode.
 * 0: CoDriverLoginActivity login, 1: ForgotPasswordActivity submit, 2: SendLogsActivity send,
 * 3: SignDVIRActivity clear, 4: SyncDataActivity retry, 5: CreateAccountCarrierFragment find
 * carrier, 6: DvirListFragment new DVIR, 8: RecentLogsFragment inspection, 9:
 * NewOrEditDVIRGeneralFragment time picker. No caller passes 7.
 */
class ClickDispatcher(@JvmField val mode: Int, @JvmField val activity: Any) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            // The co-driver's login button: checks the form and posts the login.
            0 -> (activity as com.braneto.gooddealgps.ui.activities.CoDriverLoginActivity).attemptLogin()
            1 -> (activity as ForgotPasswordActivity).apply {
                // Posts the reset request; the result comes back to onEvent(ResultOnlyEvent).
                val email = binding.emailInput.text.toString().trim()
                if (email.isEmpty()) {
                    binding.emailInput.error = getString(R.string.error_field_required)
                    binding.emailInput.requestFocus()
                } else if (!d_2.L(this)) {
                    d_2.z0(this, getString(R.string.error_network_not_available))
                } else {
                    binding.formLayout.visibility = View.GONE
                    binding.statusText.visibility = View.GONE
                    binding.progressBar.visibility = View.VISIBLE
                    EventBus.getDefault().post(ResetPasswordBody(email))
                }
            }
            // SendLogsActivity's send button: e-mails the selected logs.
            2 -> (activity as com.braneto.gooddealgps.ui.activities.SendLogsActivity).sendLogs()
            // SignDVIRActivity: a tap outside the pad clears it (the pad's onClear then marks the
            // signature missing, see TaskDispatcher).
            3 -> (activity as com.braneto.gooddealgps.ui.activities.SignDVIRActivity).binding.dividerView.clear()
            // DvirListFragment's add button: a new DVIR for the log the tab shows.
            6 -> (activity as app.belrovan.DvirListFragment).apply {
                val intent = Intent(appCompatActivity, com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity::class.java)
                intent.putExtra("com.braneto.gooddeal.gps.NEW_DVIR", true)
                intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
                startActivity(intent)
            }
            // NewOrEditDVIRGeneralFragment's time field: a time picker at the report's time in the
            // log's zone; the pick comes back to the fragment's onTimeSet.
            9 -> (activity as app.belrovan.NewOrEditDVIRGeneralFragment).apply {
                val picker = app.dialogs.TimePickerDialogFragment()
                picker.arguments = android.os.Bundle().apply {
                    putLong("com.braneto.gooddeal.gps.TIME", dvirTime)
                    putString("com.braneto.gooddeal.gps.TIME_ZONE", logTimeZone ?: "Central Standard Time")
                }
                @Suppress("DEPRECATION")
                picker.setTargetFragment(this, 0)
                picker.show(parentFragmentManager, "tag_time")
            }
            // RecentLogsFragment's roadside-inspection button: opens inspection mode.
            8 -> (activity as app.belrovan.RecentLogsFragment).apply {
                startActivity(Intent(requireActivity(), com.braneto.gooddealgps.ui.activities.InspectionLogsActivity::class.java))
            }
            4 -> (activity as SyncDataActivity).apply {
                // Retry after the sync timed out: the launcher sends and syncs again and then
                // opens a new SyncDataActivity.
                val intent = Intent(this, DispatchActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            5 -> (activity as CreateAccountCarrierFragment).apply {
                // Looks the carrier up by the typed USDOT number; the sticky
                // FindCarrierFinishedEvent closes the dialog.
                val dotText = binding!!.editText.text.toString().trim()
                val dot = dotText.toIntOrNull()
                if (dot == null || dot == 0) {
                    binding!!.editText.error = getString(R.string.find_carrier_by_dot_number)
                    binding!!.editText.requestFocus()
                } else if (!d_2.L(requireActivity())) {
                    d_2.z0(requireActivity(), getString(R.string.error_network_not_available))
                } else {
                    dotNumber = dot
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setView(View.inflate(requireActivity(), R.layout.progress_bar, null))
                    builder.setCancelable(false)
                    loadingDialog = builder.create()
                    loadingDialog!!.show()
                    EventBus.getDefault().post(IntIdEvent(dot))
                }
            }
            else -> {
                // No caller passes another mode.
            }
        }
    }
}
