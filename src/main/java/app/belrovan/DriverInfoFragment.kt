/*
 * Shows the driver and co-driver names and emails held in DriverSettingsStore, shows one of two
 * arrow images according to the stored view perspective, and attaches DialogClickListener
 * instances with modes 0 and 1 to the exit and change team-driver buttons. onCreate caches the
 * activity and prefs that the view code and the click listeners read, so it must run before
 * onViewCreated. A progress dialog kept in the dialog field is cancelled when the view is torn
 * down.
 */
package app.belrovan

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.databinding.DriverInfoBinding
import app.driver.DriverSettingsStore
import com.braneto.gooddealgps.R

class DriverInfoFragment : Fragment() {
    lateinit var appCompatActivity: AppCompatActivity
    lateinit var prefs: DriverSettingsStore

    var binding: DriverInfoBinding? = null
    var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host is not an AppCompatActivity; listeners reach the activity
        // through this field rather than calling activity themselves.
        appCompatActivity = activity as AppCompatActivity
        prefs = DriverSettingsStore(appCompatActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DriverInfoBinding.inflate(inflater, container, false)
        // binding is non-null only from here until onDestroyView, so every binding!! in this
        // fragment and its listeners depends on running inside that window.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!

        (binding.driverName as TextView).text = String.format(getString(R.string.s_s, prefs.driverName, prefs.driverLastName))
        (binding.driverEmail as TextView).text = prefs.getDriverEmail()
        (binding.secondDriverName as TextView).text = String.format(getString(R.string.s_s, prefs.coDriverName, prefs.coDriverLastName))
        (binding.secondDriverEmail as TextView).text = prefs.coDriverEmail ?: ""

        // Exactly one image is visible: coDriverToDriverImage when isDriverViewPerspective() is
        // true, driverToCoDriverImage when it is false.
        if (prefs.isDriverViewPerspective()) {
            (binding.coDriverToDriverImage as ImageView).visibility = View.VISIBLE
            (binding.driverToCoDriverImage as ImageView).visibility = View.GONE
        } else {
            (binding.coDriverToDriverImage as ImageView).visibility = View.GONE
            (binding.driverToCoDriverImage as ImageView).visibility = View.VISIBLE
        }

        (binding.exitTeamDriverButton as Button).setOnClickListener(DialogClickListener(this, 0))
        (binding.changeTeamDriverButton as Button).setOnClickListener(DialogClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // SwitchDriverClickListener stores its progress dialog here, so a dialog still showing is
        // cancelled rather than left open after the view is gone.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }
        binding = null
    }
}
