/*
 * Drives a post-login data sync screen: it waits for a StateFlags event on the EventBus and then
 * either finishes the sync or resets the app's preferences. On a complete result it marks several
 * sync flags, sends push-notification and Firebase token registration, gathers event models from
 * the stored logs and posts them as a ChangeEventsEvent, then closes the Realm and calls
 * openNextScreen. A 401 or 404 result, or a second failed result, clears "default_app_prefs"
 * except two keys and restarts at DispatchActivity. onStart arms a countdown timer or skips
 * straight to the next screen, and onStop cancels that timer. onCreate must run first, because it
 * assigns the lateinit binding and preferences.
 */
package com.braneto.gooddealgps.ui.activities

import builders.BuilderContext
import io.realm.Sort
import app.currentdata.MaintenanceMessagesSaver
import app.currentdata.TaggedDelegate
import app.driver.DriverSettingsStore
import app.logs.EventLogUtils
import app.ui.listeners.ActivityCountDownTimer
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.ClickDispatcher
import app.ui.listeners.TimeoutToastRunnable
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.braneto.gooddealgps.MyApplication
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.google.firebase.messaging.FirebaseMessaging
import io.realm.Realm
import app.event.Event
import app.event.LogBase
import app.event2.ChangeEventsEvent
import app.event2.LongTimeEvent
import app.event2.StateFlags
import java.net.HttpURLConnection
import java.util.AbstractList
import java.util.ArrayList

class SyncDataActivity : BaseTrackingActivity(){
  /**
   * Holds the button, progress bar and text view found in onCreate; it is assigned only when all
   * three views exist.
   */
  lateinit var binding: BuilderContext
  lateinit var preferences: DriverSettingsStore
  @JvmField
  var timer: CountDownTimer? = null
  @JvmField
  var retryCount = 1
  @JvmField
  var timeoutMillis = 15000L

  @Subscribe
  fun onEvent(flags: StateFlags) {
    if (flags.isComplete) {
      // The Realm is opened outside the try and closed only in the innermost finally, so it is
      // released on every path through the complete branch.
      val realm: Realm = d_2.R(this)
      try {
        // Stops the timeout so it cannot fire after the result has already arrived.
        timer?.cancel()
        c_2.e(this, realm)

        if (flags.isPending) {
          EventLogUtils.resetCounters(this, realm)

          val registrationCredentialsBody =
              if (preferences.coDriverToken.isEmpty() || preferences.coDriverUserId.isEmpty()
                  || preferences.isDriverViewPerspective) {
                SetPushNotificationsBody(preferences.driverToken, preferences.driverUserId,
                    EventLogUtils.getAlertRemainingA(this), EventLogUtils.getAlertRemainingC(this),
                    EventLogUtils.getAlertRemainingD(this), EventLogUtils.getAlertRemainingB(this))
              } else {
                SetPushNotificationsBody(preferences.coDriverToken, preferences.coDriverUserId,
                    EventLogUtils.getAlertRemainingA(this), EventLogUtils.getAlertRemainingC(this),
                    EventLogUtils.getAlertRemainingD(this), EventLogUtils.getAlertRemainingB(this))
              }

          EventBus.getDefault().post(registrationCredentialsBody)

        }

        // These flags are written before any network step, so they are set even if the token
        // handling below throws.
        preferences.putBoolean("messages_sync", true)
        preferences.setFuelCostsSync(true)
        preferences.setHosAlarmsSync(true)
        preferences.putBoolean("un_sync_account_changes", false)

        // currentVehicleId equal to UNSET_VALUE (0L) means no vehicle is chosen, so no
        // LongTimeEvent is posted.
        if (preferences.currentVehicleId != UNSET_VALUE.toLong()) {
          EventBus.getDefault().post(LongTimeEvent(preferences.currentVehicleId))
        }

        val instance = GoogleApiAvailability.getInstance()
        val resultCode = instance.isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)

        // A non-zero result means Play services is not ready; token sync is then skipped, and a
        // dialog appears only for errors the user can resolve.
        if (resultCode != 0) {
          if (instance.isUserResolvableError(resultCode)) {
            val errorDialog = instance.getErrorDialog(this, resultCode, 1, null)
            errorDialog?.show()
          }
        } else {
          val registrationId = preferences.firebaseRegistrationId

          // With a stored token, it is synced for the driver and, when a co-driver token exists,
          // again with the flag set to true; otherwise a new token is requested.
          if (registrationId != null && registrationId.isNotEmpty()) {
            val statusCode = MyApplication.defaultStatus

            EventLogUtils.syncRegistrationToken(preferences.firebaseRegistrationId, this, false)

            if (preferences.coDriverToken.isNotEmpty()) {
              EventLogUtils.syncRegistrationToken(preferences.firebaseRegistrationId, this, true)
            }
          } else {
            // No stored registration token yet: request one from Firebase Messaging
            val firebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.token.addOnCompleteListener(MaintenanceMessagesSaver(9,
                this))
          }
        }
      } catch (unused: Exception) {
        // The exception is not rethrown, so the finally block still builds the event list and
        // navigates.
        d_2.N(this)
      } finally {
        // Set only by the catch below; it stops openNextScreen from running after the app has been
        // sent to DispatchActivity.
        var syncFailed = false
        try {
          // Loads every LogBase row of the selected user, sorted oldest first.
          val realmQuery = if (preferences.coDriverToken.isNotEmpty() && preferences.coDriverUserId.isNotEmpty()
              && !preferences.isDriverViewPerspective) {
            val query = realm.where(LogBase::class.java)
            query.equalTo("userId", preferences.coDriverUserId)
            query.findAll().sort("date", Sort.ASCENDING)
          } else {
            val query = realm.where(LogBase::class.java)
            query.equalTo("userId", preferences.driverUserId)
            query.findAll().sort("date", Sort.ASCENDING)

          }
          // With no logs, nothing is posted, but openNextScreen still runs.
          if (realmQuery.size > 0) {
            c_2.d(this, realm, realmQuery)

            val mutableSharedPreferences = ArrayList<EventModel>()
            mutableSharedPreferences.addAll(EventLogUtils.buildLogEvents(this, realm, realmQuery))

            if (preferences.currentVehicleId != UNSET_VALUE.toLong()) {
              if (preferences.isDriverEldCompliant || preferences.isCurrentVehicleAllowedMalfunction) {
                val recentEvents: AbstractList<Event> = EventLogUtils.findRecentEventsList(this, realm)
                // After the ascending sort the last element is the newest log; size > 0 above
                // keeps the index valid.
                mutableSharedPreferences.addAll(EventLogUtils.collectEventModels(realm, this,
                    realmQuery[realmQuery.size - 1] as LogBase?, recentEvents))

                // Stale events are added only when the phone time is not flagged as wrong.
                if (!preferences.isWrongPhoneTime) {
                  mutableSharedPreferences.addAll(EventLogUtils.clearStaleEvents(this, realm))
                }
              }
            }

            // A ChangeEventsEvent is posted only when there is at least one model and d_2.L(this)
            // returns true.
            if (mutableSharedPreferences.size > 0 && d_2.L(this)) {
              val driverSettingsStore = DriverSettingsStore(this)
              // Builds the request body from a newly constructed DriverSettingsStore, not from the
              // preferences field.
              val changeEventsBody = if (driverSettingsStore.coDriverToken.isNotEmpty() && driverSettingsStore.coDriverUserId.isNotEmpty()
                  && !driverSettingsStore.isDriverViewPerspective) {
                ChangeEventsBody(driverSettingsStore.coDriverToken, driverSettingsStore.coDriverUserId,
                    d_2.L(this), mutableSharedPreferences)
              } else {
                ChangeEventsBody(driverSettingsStore.driverToken, driverSettingsStore.driverUserId,
                    d_2.L(this), mutableSharedPreferences)
              }

              EventBus.getDefault().post(ChangeEventsEvent(false, changeEventsBody))
            }
          }
        } catch (error: Exception) {
          // Any failure while reading or posting logs wipes "default_app_prefs" but copies back
          // the registration id (default "") and show_new_app_features (default true), then
          // restarts the task at DispatchActivity.
          syncFailed = true
          val appPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
          val edit = appPreferences.edit()
          val registrationId = appPreferences.getString("firebase_registration_id", "")
          val showFeatures = appPreferences.getBoolean("show_new_app_features", true)
          edit.clear()
          edit.putString("firebase_registration_id", registrationId)
          edit.putBoolean("show_new_app_features", showFeatures)
          edit.apply()
          val i = Intent(this, DispatchActivity::class.java)
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
          startActivity(i)
        } finally {
          // Runs after both success and failure, so the Realm opened at 57 is always closed before
          // navigation.
          realm.close()
          if (!syncFailed) {
            openNextScreen()
          }
        }
      }
    } else if (flags.index == HttpURLConnection.HTTP_UNAUTHORIZED
        || flags.index == HttpURLConnection.HTTP_NOT_FOUND) {
      // On 401 or 404 the app is reset right away, with no retry.
      val appPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
      val edit = appPreferences.edit()
      val registrationId = appPreferences.getString("firebase_registration_id", "")
      val showFeatures = appPreferences.getBoolean("show_new_app_features", true)
      edit.clear()
      edit.putString("firebase_registration_id", registrationId)
      edit.putBoolean("show_new_app_features", showFeatures)
      edit.apply()
      val i = Intent(this, DispatchActivity::class.java)
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      startActivity(i)
    } else {
      // Example: the first failure shows the toast and raises retryCount to 2, so the next failure
      // takes the reset branch.
      if (retryCount == 1) {
        runOnUiThread(TimeoutToastRunnable(this, 0))
        retryCount++
      } else {
        val appPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
        val edit = appPreferences.edit()
        val registrationId = appPreferences.getString("firebase_registration_id", "")
        val showFeatures = appPreferences.getBoolean("show_new_app_features", true)
        edit.clear()
        edit.putString("firebase_registration_id", registrationId)
        edit.putBoolean("show_new_app_features", showFeatures)
        edit.apply()
        val i = Intent(this, DispatchActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
      }

    }
  }


  override
  /**
   * Inflates the layout and looks up three required views; the first one that is missing stops
   * setup.
   */
  fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val view = layoutInflater.inflate(2131492926, null, false)
    // Begins as the button id and is replaced with the id of whichever later view lookup returns
    // null, so the exception names the first missing view.
    var missingId = 2131296430
    val button = d_2.s(view, 2131296430) as Button?
    if (button != null) {
      val layout = view as CoordinatorLayout
      val progressBar = d_2.s(view, 2131296855) as ProgressBar?
      if (progressBar != null) {
        val textView = d_2.s(view, 2131297153) as TextView?
        if (textView != null) {
          binding = BuilderContext(layout, button, layout, progressBar, textView, 19)

          setContentView(layout)

          preferences = DriverSettingsStore(this)

          (binding.button as Button).setOnClickListener(ClickDispatcher(4, this))
          // The normal path returns here; falling through means a view was missing.
          return
        }
        missingId = 2131297153
      } else {
        missingId = 2131296855
      }
    }
    // Throws with the resource name of the missing view instead of leaving binding unassigned.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  /**
   * Chooses the next screen from stored driver state; the driving check comes before the
   * inspection check, so it takes precedence.
   */
  fun openNextScreen() {
    if ((preferences.isDriverViewPerspective && preferences.driverEventType == 13)
        || preferences.driverEventType == 31
        || preferences.driverEventType == 32
        // A start-driving push (type 7) leads to the driving screen too.
        || (preferences.sharedPreferences as SharedPreferences).getBoolean("auto_start_driving", false)) {
      // A driving start without a selected vehicle (0L) goes to vehicle selection first.
      if (preferences.currentVehicleId == UNSET_VALUE.toLong()) {
        startActivity(Intent(this, VehiclesActivity::class.java))
      } else {
        startActivity(Intent(this, StartStopDrivingActivity::class.java))
      }

    } else if ((preferences.sharedPreferences as SharedPreferences).getBoolean("inspection_started", false)) {
      // Opens the inspection screen when the "inspection_started" flag is set.
      startActivity(Intent(this, InspectionLogsActivity::class.java))
    } else {
      val mainIntent = Intent(this, MainActivity::class.java)

      if (preferences.isDriverViewPerspective) {
        // Only in driver perspective with special driving category 1 does MainActivity get the
        // auto-off-duty extra.
        if (preferences.driverSpecialDrivingCategory == 1) {
          mainIntent.putExtra("com.braneto.gooddeal.gps.EXTRA_AUTO_OFF_DUTY", true)
        }
      }

      startActivity(mainIntent)
    }
  }

  override
  /**
   * When d_2.L(this) is false, no timer is armed and navigation happens at once.
   */
  fun onStart() {
    super.onStart()
    if (d_2.L(this)) {
      try {
        // Failures while starting the timer are ignored, so the screen then waits without a
        // timeout.
        timer = ActivityCountDownTimer(this, timeoutMillis).start()
      } catch (unused: Exception) {

      }
    } else {
      openNextScreen()
    }
  }

  override
  fun onStop() {
    super.onStop()
    // The field is left set after cancelling; the next onStart replaces it with a new timer.
    if (timer != null) {
      timer!!.cancel()
    }
  }

  companion object {
    /**
     * Stands for "no vehicle chosen" and is compared against currentVehicleId as 0L.
     */
    const val UNSET_VALUE = 0
  }
}
