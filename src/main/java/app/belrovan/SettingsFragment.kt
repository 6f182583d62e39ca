/*
 * Shows the settings menu. onCreateView inflates the settings layout, requires five text views and
 * wraps them in the binding, throwing if any is missing. onViewCreated gives each bound view a
 * SettingsClickListener with its own index from 0 to 4, which decides the screen it opens. The
 * binding exists only between a successful onCreateView and onDestroyView.
 */
package app.belrovan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.binding.StatsRowBinding
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2

class SettingsFragment : Fragment() {

    private var binding: StatsRowBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.settings, container, false)
        val accountView = d_2.s(view, R.id.account_view) as TextView?
        val carrierView = d_2.s(view, R.id.carrier_view) as TextView?
        val changePasswordView = d_2.s(view, R.id.change_password_view) as TextView?
        val logsView = d_2.s(view, R.id.logs_view) as TextView?
        val notificationView = d_2.s(view, R.id.notification_view) as TextView?
        var missingId: Int
        // When any view is missing, the chain reports the first absent one in the order account,
        // carrier, change password, logs, notification.
        if (accountView != null && carrierView != null && changePasswordView != null &&
                logsView != null && notificationView != null) {
            binding = StatsRowBinding(view as ScrollView, accountView, carrierView,
                    changePasswordView, logsView, notificationView)
            return binding!!.root
        } else {
            if (accountView == null) {
                missingId = R.id.account_view
            } else if (carrierView == null) {
                missingId = R.id.carrier_view
            } else if (changePasswordView == null) {
                missingId = R.id.change_password_view
            } else if (logsView == null) {
                missingId = R.id.logs_view
            } else {
                missingId = R.id.notification_view
            }
        }
        // Every path that reaches this line has set missingId.
        throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references, because the fragment may outlive its view.
        binding = null
    }

    /**
     * Indexes follow the order of the binding properties used here. Index 4 reaches the listener's
     * else branch.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.minView.setOnClickListener(SettingsClickListener(this, 0))
        binding!!.labelView.setOnClickListener(SettingsClickListener(this, 1))
        binding!!.unitView.setOnClickListener(SettingsClickListener(this, 2))
        binding!!.valueView.setOnClickListener(SettingsClickListener(this, 3))
        binding!!.maxView.setOnClickListener(SettingsClickListener(this, 4))
    }
}
