/*
 * Shows the details of one log record, picked by the id in the fragment's arguments, and lets the
 * user open an edit screen for each field. onCreate opens a Realm instance, builds the settings
 * store and reads the id, and onCreateView inflates the binding. onResume then looks up the log,
 * fills the distance, vehicle, trailer, shipping document, carrier and co-driver rows, and links
 * each row's click to openEditForm with a fixed option number. The Realm instance lives from
 * onCreate to onDestroy, while the binding exists only between onCreateView and onDestroyView.
 */
package app.belrovan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.binding.LogDetailBinding
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event.LogBase
import app.event.LogEntry
import app.event.Vehicle
import app.registration.net.RealmHelper
import app.event.Event
import androidx.core.content.ContextCompat as ColorUtils
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditFormActivity
import io.realm.Realm
import java.util.regex.Pattern

class LogDetailFragment : Fragment() {
  lateinit var prefs: DriverSettingsStore
  lateinit var realmDB: Realm
  /**
   * Stays 0 when the fragment has no arguments, so onResume then looks up id 0.
   */
  var logId: Long = 0
  lateinit var appCompatActivity: AppCompatActivity
  var binding: LogDetailBinding? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    appCompatActivity = activity as AppCompatActivity

    // The second getDefaultInstance call is outside the try, so if it still fails the exception
    // leaves onCreate.
    realmDB = try {
      Realm.getDefaultInstance()
    } catch (e: IllegalStateException) {
      // Realm is not configured yet: set it up and try again
      EldUtils.initRealm(appCompatActivity)
      Realm.getDefaultInstance()
    }

    prefs = DriverSettingsStore(appCompatActivity)

    if (arguments != null) {
      // openEditForm puts this id back under the same key, so the edit screen gets the same log.
      logId = requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = LogDetailBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onDestroy() {
    super.onDestroy()
    // Closed here rather than in onDestroyView because it was opened in onCreate, so it outlives
    // any recreated view.
    realmDB.close()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Every binding!! in onResume depends on onResume running only while the view exists.
    binding = null
  }

  override fun onResume() {
    super.onResume()
    // The lookup runs on every resume, so changes made in EditFormActivity show up when the user
    // comes back.
    val log = RealmHelper.findById(logId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
    if (log != null) {
      run {
        // Check if CO-DRIVER mode is selected (show the values)
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty()) {
          // Co-driver units apply only when both co-driver values are set and the driver
          // perspective is off; otherwise the driver's unit setting below decides.
          if (!prefs.isDriverViewPerspective) {
            if (prefs.coDriverLogOdometerUnits == 1) {
              // Unit 1 converts the stored distance to rounded miles, for example 100 becomes
              // round(62.137119), which is 62. Any other unit shows the value as kilometers.
              val strOdomkm =
                String.format(
                  getString(R.string.d_miles),
                  Math.round(log.distance * 0.62137119)
                )
              binding!!.tvDistance.text = strOdomkm
            } else {
              val strOdommile =
                String.format(getString(R.string.d_kilometers), log.distance)
              binding!!.tvDistance.text = strOdommile
            }
            // Skips the driver's unit branch below.
            return@run
          }
        }
        if (prefs.driverLogOdometerUnits == 1) {
          val strOdomkm =
            String.format(
              getString(R.string.d_miles),
              Math.round(log.distance * 0.62137119)
            )
          binding!!.tvDistance.text = strOdomkm
        } else {
          val strOdommile = String.format(getString(R.string.d_kilometers), log.distance)
          binding!!.tvDistance.text = strOdommile
        }
      }

      // vehicle info
      if (log.vehiclesOrNew != null && !log.vehiclesOrNew.isEmpty()) {
        var vehicles = StringBuilder()
        // A single non-null entry is shown by itself. Otherwise the loop skips null entries and
        // joins the names with ", ", so [A, null, B] gives "A, B".
        if (log.vehiclesOrNew.size == 1 && log.vehiclesOrNew[0] != null) {
          vehicles = StringBuilder((RealmHelper.getVehicleAt(log, 0) as LogEntry).displayName)
        } else {
          var vIndex = 0
          while (vIndex < log.vehiclesOrNew.size) {
            if (log.vehiclesOrNew[vIndex] == null) {
              vIndex++
              continue
            }
            if (vehicles.isEmpty()) {
              vehicles.append((RealmHelper.getVehicleAt(log, vIndex) as LogEntry).displayName)
            } else {
              vehicles.append(", ")
                .append(log.vehiclesOrNew[vIndex]!!.displayName)
            }
            vIndex++
          }
        }
        binding!!.tvVehicles.text = vehicles.toString()
        binding!!.rlVehicle.visibility = View.VISIBLE
        binding!!.tvVehiclesLabel.setTextColor(ColorUtils.getColor(appCompatActivity, R.color.light_black))
      } else {
        // With no vehicle list, the vehicle of the first event is looked up by its idVehicle. The
        // row is hidden when there are no events or no match is found.
        if (log.events.size > 0 && log.events[0] != null) {
          val vehicle =
            realmDB.where(Vehicle::class.java).equalTo("idVehicle", (log.events[0] as Event).idVehicle).findFirst()
          if (vehicle != null) {
            binding!!.tvVehicles.text = vehicle.displayName
          } else {
            binding!!.rlVehicle.visibility = View.GONE
          }
        } else {
          binding!!.rlVehicle.visibility = View.GONE
        }
      }

      // Trailer info
      run {
        if (log.trailers != null && log.trailers.isNotEmpty()) {
          // A space is added after each comma, so "T1,T2" becomes "T1, T2".
          val trailerNumbers =
            Pattern.compile(",").matcher(log.trailers).replaceAll(", ")
          binding!!.tvTrailers.text = trailerNumbers
          binding!!.ivTrailersWarning.visibility = View.GONE
          binding!!.tvTrailersLabel.setTextColor(ColorUtils.getColor(appCompatActivity, R.color.light_black))
          return@run
        }
        // With no trailers, the warning icon shows, the label turns orange and any old text is
        // cleared.
        binding!!.ivTrailersWarning.visibility = View.VISIBLE
        binding!!.tvTrailersLabel.setTextColor(ColorUtils.getColor(appCompatActivity, R.color.orange))
        binding!!.tvTrailers.text = ""
      }

      //shipping info
      run {
        // Follows the trailer pattern: commas get a space after them, and an empty value shows the
        // warning with an orange label.
        if (log.shippingDocuments != null && log.shippingDocuments.isNotEmpty()) {
          val shippingDoc =
            Pattern.compile(",").matcher(log.shippingDocuments).replaceAll(", ")
          binding!!.tvShippingDocuments.text = shippingDoc
          binding!!.ivShippingDocumentsWarning.visibility = View.GONE
          binding!!.tvShippingDocumentsLabel.setTextColor(ColorUtils.getColor(appCompatActivity, R.color.light_black))
          return@run
        }
        binding!!.ivShippingDocumentsWarning.visibility = View.VISIBLE
        binding!!.tvShippingDocumentsLabel.setTextColor(ColorUtils.getColor(appCompatActivity, R.color.orange))
        binding!!.tvShippingDocuments.text = ""
      }

      // carrier info
      if (!log.carrierNameOrEmpty.isNullOrEmpty()) {
        binding!!.tvCarrier.text = log.carrierNameOrEmpty
        binding!!.ivCarrierWarning.visibility = View.GONE
        binding!!.tvCarrierLabel.setTextColor(ColorUtils.getColor(appCompatActivity, R.color.light_black))
      } else {
        binding!!.ivCarrierWarning.visibility = View.VISIBLE
        binding!!.tvCarrierLabel.setTextColor(ColorUtils.getColor(appCompatActivity, R.color.orange))
        binding!!.tvCarrier.text = getString(R.string.no_event_utc)
      }

      // co-driver name
      if (!log.coDriverNameOrEmpty.isNullOrEmpty()) {
        binding!!.rlCoDriver.visibility = View.VISIBLE
        binding!!.coDriverDivider.visibility = View.VISIBLE
        binding!!.tvCoDriver.text = log.coDriverNameOrEmpty
        // The last name is added after a comma, so "First" and "Last" show as "First, Last".
        if (!log.coDriverLastNameOrEmpty.isNullOrEmpty()) {
          val name = ", " + log.coDriverLastNameOrEmpty
          binding!!.tvCoDriver.append(name)
        }
      } else {
        // This branch only sets placeholder text and leaves the row's visibility as it was.
        binding!!.tvCoDriver.text = getString(R.string.no_event_utc)
      }

      // Co-driver note
      if (!log.coDriverNoteOrEmpty.isNullOrEmpty()) {
        binding!!.tvCoDriverNote.text = log.coDriverNoteOrEmpty
      } else {
        binding!!.tvCoDriverNote.text = getString(R.string.no_event_utc)
      }
    }
    // The listeners are set even when no log is found. Numbers 0 to 5 tell the edit screen which
    // field was tapped.
    binding!!.rlVehicle.setOnClickListener { openEditForm(0) }
    binding!!.rlTrailers.setOnClickListener { openEditForm(1) }
    binding!!.rlDistance.setOnClickListener { openEditForm(2) }
    binding!!.llShippingDocuments.setOnClickListener { openEditForm(3) }
    binding!!.rlCarrier.setOnClickListener { openEditForm(4) }
    binding!!.rlCoDriver.setOnClickListener { openEditForm(5) }
  }

  /**
   * Passes the current logId and the chosen field number to EditFormActivity.
   */
  fun openEditForm(optionSelected: Int) {
    val intent = Intent(activity, EditFormActivity::class.java)
    intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
    intent.putExtra("com.braneto.gooddeal.gps.SELECTED", optionSelected)
    startActivity(intent)
  }
}
