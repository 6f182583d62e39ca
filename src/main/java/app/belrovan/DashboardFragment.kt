/*
 * Builds a log summary screen from a log details layout and configures it from stored driver
 * settings and recent log entries in Realm. onCreate must run first: it stores the host activity,
 * opens the Realm instance and creates the settings store, all of which onViewCreated reads.
 * onCreateView wraps the five required views in the binding or throws. onViewCreated picks the
 * user to show, queries the past week's entries, disables or hides views to match, and attaches
 * click listeners. onDestroyView drops the binding and onDestroy closes Realm, mirroring the setup
 * steps.
 */
package app.belrovan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat as ColorUtils
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event.LogBase
import app.views.LogDetailsBinding
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2
import io.realm.Realm
import io.realm.RealmResults

class DashboardFragment : Fragment() {

    /**
     * Set in onCreate from the host activity. The cast throws if the host is not an
     * AppCompatActivity.
     */
    lateinit var appCompatActivity: AppCompatActivity
    lateinit var prefs: DriverSettingsStore
    /**
     * Opened in onCreate and closed in onDestroy, so it is valid for every view created in
     * between.
     */
    private lateinit var realmDB: Realm
    lateinit var results: RealmResults<LogBase>
    /**
     * Non-null only from a successful onCreateView until onDestroyView; every binding!! in
     * onViewCreated depends on that window.
     */
    private var binding: LogDetailsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.log_details, container, false)
        val firstButton = d_2.s(view, R.id.first_button) as Button?
        val secondButton = d_2.s(view, R.id.second_button) as Button?
        val separatorView: View? = d_2.s(view, R.id.separator_view)
        val firstTextView = d_2.s(view, R.id.first_text_view) as TextView?
        val secondTextView = d_2.s(view, R.id.second_text_view) as TextView?
        var missingId: Int
        // All five views must be present. Otherwise the else chain names the first missing one in
        // declaration order. For example, if both second_button and first_text_view are absent,
        // the message reports second_button.
        if (firstButton != null && secondButton != null && separatorView != null &&
                firstTextView != null && secondTextView != null) {
            binding = LogDetailsBinding(view as ScrollView, firstButton, secondButton,
                    separatorView, firstTextView, secondTextView, 10)
            return binding!!.root
        } else {
            if (firstButton == null) {
                missingId = R.id.first_button
            } else if (secondButton == null) {
                missingId = R.id.second_button
            } else if (separatorView == null) {
                missingId = R.id.separator_view
            } else if (firstTextView == null) {
                missingId = R.id.first_text_view
            } else {
                missingId = R.id.second_text_view
            }
        }
        // Only reached from the else branch, so missingId is always assigned here.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appCompatActivity = activity as AppCompatActivity
        // If getting the default instance throws IllegalStateException, Realm is initialised
        // through EldUtils with the activity and the call is retried once. A second failure is not
        // caught.
        try {
            realmDB = Realm.getDefaultInstance()
        } catch (exception: IllegalStateException) {
            EldUtils.initRealm(appCompatActivity)
            realmDB = Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(appCompatActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is released here rather than in
        // onDestroy.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate. onViewCreated must not run after this.
        realmDB.close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The same three-part test chooses both this user ID and the send-logs permission further
        // down, so both always refer to the same person.
        var userId: String
        // With both tokens present and the driver perspective off, the co-driver's user ID is
        // used. Otherwise the driver's own user ID is used.
        userId = if (prefs.getCoDriverToken().isNotEmpty()
                && prefs.getDriverToken().isNotEmpty()
                && !prefs.isDriverViewPerspective()){
            prefs.getCoDriverUserId()
        } else {
            prefs.getDriverUserId()
        }

        // Matches entries whose userId equals the chosen ID and whose date is at or after the
        // value from getWeekAgoStartMillis.
        val weekAgoTime = TimeZoneUtils.getWeekAgoStartMillis()
        val query = realmDB.where(LogBase::class.java)
        query.equalTo("userId", userId)
        query.greaterThanOrEqualTo("date", weekAgoTime)
        results = query.findAll()
        // With no entries in that window, both buttons are disabled and recoloured with
        // bootstrap_brand_info. Their listeners are still attached below.
        if (results.isEmpty()) {
            (binding!!.firstButton as Button).isEnabled = false
            (binding!!.secondButton as Button).isEnabled = false

            val color = ColorUtils.getColor(appCompatActivity, R.color.bootstrap_brand_info)
            (binding!!.firstButton as Button).setTextColor(color)

            (binding!!.secondButton as Button).setTextColor(ColorUtils.getColor(appCompatActivity,
                    R.color.bootstrap_brand_info))
        }

        //Проверяем настройку для режима водитель-соводитель (с учётом режима driverViewPerspective)

        val isSendLogsAllowed =
                if (prefs.getCoDriverToken().isNotEmpty() && prefs.getDriverToken().isNotEmpty()
                        && !prefs.isDriverViewPerspective()) {
                    prefs.isCoDriverSendLogsAllowed()
                } else {
                    prefs.isDriverSendLogsAllowed()
                }

        // An ELD-compliant driver without send permission loses the separator, the first button
        // and the second text view.
        if (prefs.isDriverEldCompliant() && !isSendLogsAllowed) {
            (binding!!.separatorView as View).visibility = View.GONE
            (binding!!.firstButton as Button).visibility = View.GONE
            (binding!!.secondTextView as TextView).visibility = View.GONE
        }

        // The two conditions exclude each other, so at most one hiding block runs. A compliant
        // driver with permission keeps every view. Listeners with indexes 0 and 1 are attached
        // even to hidden or disabled buttons.
        if (!prefs.isDriverEldCompliant()) {
            (binding!!.separatorView as View).visibility = View.GONE
            (binding!!.firstTextView as TextView).visibility = View.GONE
            (binding!!.secondButton as Button).visibility = View.GONE
        }

        (binding!!.firstButton as Button).setOnClickListener(SendLogsClickListener(this, 0))
        (binding!!.secondButton as Button).setOnClickListener(SendLogsClickListener(this, 1))
    }
}
