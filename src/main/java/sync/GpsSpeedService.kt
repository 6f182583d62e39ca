/*
 * Watches GPS speed and, on the first moving fix of a movement, posts the current vehicle id and
 * brings MainActivity forward with EXTRA_AUTO_ON_DUTY. onStartCommand registers for GPS updates
 * once and onDestroy removes them. Each fix reads the driver's status and vehicle from
 * DriverSettingsStore. movementReported keeps one report per movement until the vehicle is seen at
 * rest.
 */
package sync

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Log
import app.driver.DriverSettingsStore
import app.event2.LongKeyEvent
import com.braneto.gooddealgps.ui.activities.MainActivity
import org.greenrobot.eventbus.EventBus

/**
 * Watches the GPS speed while MainActivity is visible and a vehicle is selected. When the vehicle
 * starts moving and the driver is not in a driving status (13, 31 or 32), the current vehicle data
 * are requested and MainActivity is told (EXTRA_AUTO_ON_DUTY), once per movement.
 */
class GpsSpeedService : Service(), LocationListener {

    /**
     * Set on the first start. onStartCommand registers only while this is null, so repeated starts
     * add no extra listeners. onDestroy clears it so a later start registers again.
     */
    private var locationManager: LocationManager? = null
    /**
     * Latch for one report per movement. It is set when a report is made and cleared only by a fix
     * whose speed is exactly 0.
     */
    private var movementReported = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (locationManager == null) {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            try {
                // GPS only, at most every 5000 ms and with no minimum distance, so fixes keep
                // arriving while stopped. Callbacks run on the main thread, where movementReported
                // is read and written.
                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0f, this, Looper.getMainLooper())
            } catch (e: SecurityException) {
                // MainActivity starts the service only with the location permission granted.
                Log.d("GpsSpeedMonitor", "no location permission")
                stopSelf()
            }
        }
        // The system does not restart the service after its process is killed; a new start must
        // come from the caller.
        return START_NOT_STICKY
    }

    override fun onLocationChanged(location: Location) {
        // A fix without speed neither reports nor resets the latch.
        if (!location.hasSpeed()) return
        // Settings are read on each fix, so a status or vehicle change takes effect on the next
        // fix.
        val prefs = DriverSettingsStore(this)
        val eventType = prefs.driverEventType
        // At 3.0 m/s while the event type is none of 13, 31 or 32, this branch runs. At 1.5 m/s
        // neither branch runs, so the latch keeps its value until a fix reads 0.
        if (location.speed >= MOVING_SPEED && eventType != 13 && eventType != 31 && eventType != 32) {
            // With no vehicle (id 0) the latch stays clear, so the first moving fix after a
            // vehicle is chosen still reports.
            if (!movementReported && prefs.currentVehicleId != 0L) {
                movementReported = true
                Log.d("GpsSpeedMonitor", "vehicle moving at " + location.speed + " m/s")
                EventBus.getDefault().post(LongKeyEvent(prefs.currentVehicleId))
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_AUTO_ON_DUTY", true)
                // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                // brings an existing MainActivity forward and drops the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        } else if (location.speed == 0f) {
            movementReported = false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onDestroy() {
        locationManager?.removeUpdates(this)
        locationManager = null
        super.onDestroy()
    }

    companion object {
        // 5 mph in m/s.
        const val MOVING_SPEED = 2.24f
    }
}
