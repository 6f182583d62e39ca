/*
 * Routes app startup: with no stored driver token it opens LoginActivity, otherwise it may flush
 * pending uploads and queue sync requests before opening SyncDataActivity; both paths finish this
 * activity.
 */
package com.braneto.gooddealgps.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.driver.DriverSettingsStore
import app.logs.EventLogUtils
import androidx.appcompat.app.AppCompatActivity
import com.braneto.gooddealgps.service.SyncDataService
import com.bumptech.glide.d_2

public class DispatchActivity : AppCompatActivity() {

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("startup", "DispatchActivity onCreate")
        val prefs = DriverSettingsStore(this)
        // The stored registration id is blanked on every launch, before the token check.
        prefs.putString("firebase_registration_id", "")
        if(prefs.getDriverToken().isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
        else {
            // The whole upload and sync block runs only when d_2.L(this) returns true;
            // SyncDataActivity opens either way.
            if(d_2.L(this)) {
                val realm = d_2.R(this)
                // Any exception is caught and dropped, so one failing call skips the rest of this
                // try block but not the steps after it; finally closes realm in both cases.
                try {
                    EventLogUtils.requestMaintenanceMessages(this)
                    // The co-driver's id is used while a co-driver is logged in and the driver's view is not active
                    val driverIdString = if(prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && (!prefs.isDriverViewPerspective))
                        prefs.getCoDriverUserId() else prefs.getDriverUserId()

                    // All three checks use the same realm and id, so they must run before
                    // realm.close below.
                    if (d_2.I(realm, driverIdString))
                        EventLogUtils.sendUnsentEvents(this)
                    if(d_2.J(realm, driverIdString))
                        EventLogUtils.sendUnsentLogsForms(this)
                    if(d_2.H(realm, driverIdString))
                        EventLogUtils.sendUnsentDvirs(this)
                } catch(ex: Exception) {
                }
                finally {
                    realm.close()
                }

                val unSyncedDvirs = prefs.unDeletedDvirs
                if(unSyncedDvirs.size > 0)
                    EventLogUtils.sendDeleteDvirs(this)

                val approveReject = prefs.getDriverApproveRejectEditedLogsIds()
                if (approveReject.isNotEmpty()) {
                    EventLogUtils.approveOrRejectEditedLogs(this)
                }

                // The same sendUnsentFuelCosts call is made when either result is non-empty; d_2.C
                // is consulted only when d_2.E returns null or an empty result.
                val prefFuelCosts = d_2.E(this)
                if(prefFuelCosts != null && prefFuelCosts.isNotEmpty())
                    EventLogUtils.sendUnsentFuelCosts(this)
                else {
                    val unDeletedFuelCosts = d_2.C(this)
                    if(unDeletedFuelCosts != null && unDeletedFuelCosts.isNotEmpty())
                        EventLogUtils.sendUnsentFuelCosts(this)
                }
                var startServiceIntent = Intent(this, SyncDataService::class.java)
                startServiceIntent.action = "com.braneto.gooddeal.gps.ACTION_GET_VEHICLES"
                EventLogUtils.startSyncService(this, startServiceIntent)

                // A vehicle id of 0L counts as no vehicle, so only the vehicle list request is
                // queued.
                if(prefs.getCurrentVehicleId() != 0L) {
                    val currentVehicleId = prefs.getCurrentVehicleId()
                    startServiceIntent = Intent(this, SyncDataService::class.java)
                    startServiceIntent.action = "com.braneto.gooddeal.gps.ACTION_GET_CURRENT_DATA"
                    startServiceIntent.putExtra("com.braneto.gooddeal.gps.EXTRA_CURRENT_VEHICLE_ID", currentVehicleId)
                    EventLogUtils.startSyncService(this, startServiceIntent)
                }

                EventLogUtils.requestLogs(this, false, prefs.getDriverEventType(), false)
                // Co-driver logs are requested whenever both co-driver token and id are set,
                // regardless of isDriverViewPerspective, unlike the id choice above.
                if(prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty()) {
                    EventLogUtils.requestLogs(this, false, prefs.getCoDriverEventType(), true)
                }
            }

            startActivity(Intent(this, SyncDataActivity::class.java))
            finish()
        }

    }
}
