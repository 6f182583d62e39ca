/*
 * Reacts to MainActivity's permission prompts, its navigation drawer and a Realm transaction. A
 * granted notification permission creates a high-importance notification channel, and a refusal
 * shows a dialog the user can close only with its button. A granted location permission calls
 * startGpsServiceIfNeeded, while a refusal goes to showLocationPermissionNeeded or
 * showLocationPermissionDenied. Drawer taps are forwarded through a TaggedDelegate built with this
 * instance, and the transaction empties the activity's database.
 */
package app.ui.listeners

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.app.ActivityCompat
import app.currentdata.TaggedDelegate
import com.google.android.material.navigation.NavigationView
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.MainActivity
import io.realm.Realm

/**
 * One instance serves several callback interfaces. In onActivityResult, mode 0 handles the notification
 * permission result and any other mode handles location.
 */
class MainActivityCallback(
    val activity: MainActivity,
    val mode: Int
) : ActivityResultCallback<Boolean>,
    io.realm.Realm.Transaction,
    NavigationView.OnNavigationItemSelectedListener {

    // Mode 2: the navigation drawer's item handler, which TaggedDelegate carries.
    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        TaggedDelegate(3, this).onMenuItemSelected(activity.binding.navigationView.menu as MenuBuilder, item)

    /**
     * Ignores mode and deletes every object through activity.realmDB rather than through the realm
     * argument; whoever executes the transaction chooses when it runs.
     */
    override fun execute(realm: Realm) {
        activity.realmDB.deleteAll()
    }

    override fun onActivityResult(result: Boolean?) {
        when (mode)
        {
            0 -> {
                val isGranted = result as Boolean

                if (isGranted)
                {
                    // NotificationChannel exists only from API 26 (O); on older releases a granted
                    // permission leads to no further action here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        val name = activity.getString(R.string.gdg_channel_name)
                        val description = activity.getString(R.string.gdg_channel_description)
                        // Same channel id as the notifications built in NotificationReceiver.
                        val channel = NotificationChannel("com.braneto.gooddeal.gps.Channel", name, NotificationManager.IMPORTANCE_HIGH).apply {
                            this.description = description
                        }

                        channel.enableVibration(true)
                        channel.enableLights(true)
                        channel.setShowBadge(true)

                        // Android reads this array as alternating off and on durations in
                        // milliseconds, starting with an off delay.
                        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

                        // The ?. call skips channel creation when the service lookup did not yield
                        // a NotificationManager.
                        notificationManager?.createNotificationChannel(channel)
                    }
                }
                else
                {
                    val builder = AlertDialogBuilder(activity).apply {
                        setIcon(R.drawable.ic_permission)
                        setTitle(activity.getString(R.string.permission_required))
                        setMessage(activity.getString(R.string.notifications))

                        // The dialog's only button is the negative one, handled by
                        // DialogCancelListener with code 9; since setCancelable(false) follows,
                        // back presses and outside taps do not close it.
                        setNegativeButton(R.string.common_ok, DialogCancelListener(9))
                    }

                    builder.create().apply {
                        setCancelable(false)
                        show()
                    }
                }
            }
            else -> {
                val isGranted = result as Boolean

                if (isGranted)
                {
                    activity.startGpsServiceIfNeeded()
                }
                else
                {
                    // Runtime permission rationale applies only from API 23 (M); earlier releases
                    // go straight to the denied path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // True means the system allows asking again, so the explanation path runs;
                        // false leads to the denied path.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            activity.showLocationPermissionNeeded()
                        }
                        else
                        {
                            activity.showLocationPermissionDenied()
                        }
                    }
                    else
                    {
                        activity.showLocationPermissionDenied()
                    }
                }
            }
        }
    }
}
