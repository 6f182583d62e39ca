/*
 * Shows a single DVIR button and disables it when the current user has no logs in the recent
 * window. onCreate must run first, since it sets the lateinit activity, Realm and settings store
 * that onViewCreated reads. onCreateView builds the binding by hand, and onViewCreated queries
 * LogBase and attaches ClickDispatcher code 8. The binding is cleared with the view, while Realm
 * stays open until the fragment itself is destroyed.
 */
package app.belrovan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.driver.DriverSettingsStore
import app.event.LogBase
import app.eld.util.EldUtils
import app.ui.listeners.ClickDispatcher
import com.braneto.gooddealgps.R
import io.realm.Realm
import java.util.Calendar
import java.util.Date

class RecentLogsFragment : Fragment() {

    private lateinit var realmDB: Realm
    private lateinit var appCompatActivity: AppCompatActivity
    private lateinit var prefs: DriverSettingsStore

    private var binding: RecentLogsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.recent_logs, container, false)

        // A layout without the dvir button fails here with its resource name, not later on a null.
        val view1 = ViewBindings.findChildViewById<Button>(view, R.id.dvir)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dvir))

        val view2 = view as LinearLayout
        binding = RecentLogsBinding(view2, view1)

        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Realm is opened in onCreate, so it is closed in onDestroy rather than with the view.
        realmDB.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Code run after the view is gone must not use binding!!, which throws once it is null.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val date = Date()
        // Despite its name, this holds a Date eight days before now.
        val calendar = Calendar.getInstance().let {
            it.time = date
            it.add(Calendar.DAY_OF_YEAR, -8)
            it.time
        }

        // The co-driver's id is used only when both the co-driver token and user id are non-empty
        // and the driver perspective is off.
        val userId = if (prefs.getCoDriverToken()
                .isNotEmpty() && prefs.getCoDriverUserId()
                .isNotEmpty() && !prefs.isDriverViewPerspective()
        ) {
            prefs.getCoDriverUserId()
        } else {
            prefs.getDriverUserId()
        }

        val query = realmDB.where(LogBase::class.java)
        query.equalTo("userId", userId)

        // both bounds are shifted forward by 12 hours
        val startDate = calendar.time + 12 * 60 * 60 * 1000
        // 12 * 60 * 60 * 1000 is 43,200,000 ms, so a window of eight days before now until now
        // becomes that window moved forward by half a day.
        val endDate = date.time + 12 * 60 * 60 * 1000
        query.between("date", startDate, endDate)

        // With no matching logs the button is disabled and recolored, though the click listener
        // below is still attached.
        if (query.findAll().isEmpty()) {
            binding!!.button.isEnabled = false
            binding!!.button.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.appColor))
        }

        binding!!.button.setOnClickListener(ClickDispatcher(8, this@RecentLogsFragment))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appCompatActivity = activity as AppCompatActivity
        // When getDefaultInstance throws IllegalStateException, Realm is set up through EldUtils
        // and fetched again; a second failure is not caught.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(appCompatActivity)
            Realm.getDefaultInstance()
        }
        prefs = DriverSettingsStore(appCompatActivity)
    }
}
