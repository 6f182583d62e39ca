@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.listeners

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.braneto.gooddealgps.ui.activities.SyncDataActivity
import com.github.mikephil.charting.charts.LineChart
/* Not in the served material 1.2.1 (see the report):
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
*/
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import app.dialogs2.TimeZoneUtils
import app.belrovan.LogsFragment
import org.greenrobot.eventbus.EventBus
import app.event2.FlagEvent
import app.event2.ChangeEventsState
import app.logs.EventLogUtils
import com.google.firebase.messaging.SharedPreferencesQueue as DriverSettingsStore
import com.google.firebase.messaging.WithinAppServiceConnection.BindRequest as MaintenanceMessagesSaver
import androidx.emoji2.text.MetadataRepo
/* Not on the class path (see the report):
import app.binding.ChangePasswordBinding
import app.selection.CheckedChangeListener
import app.selection.CheckableItem
import app.scheduler.WorkScheduler
import app.work.WorkQueue
import app.common.IndexedRunnable
import app.common.PendingKeysMap
import app.sheets.SettlingTracker
*/
import com.google.android.material.textfield.ClearTextEndIconDelegate as EndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate as DropdownDelegate
import androidx.core.graphics.TypefaceCompat as TypefaceHelper
import androidx.core.graphics.TypefaceCompatUtil as FileBuffers
/* Crashlytics, not on the class path (see the report):
import app.metadata.KeysMap
import app.metadata.MetadataStore
import app.session.SessionMetadata
*/
import androidx.core.app.ActivityRecreator
import androidx.core.app.ActivityRecreator.LifecycleCheckCallbacks as RecreateLifecycleCallbacks

/**
 * Runs one action chosen by kind on target. Each kind casts target to its own type, so a
 * mismatched pair throws ClassCastException. Any kind above 19 treats target as an Activity.
 */
class TaskRunner(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    // Builds the emoji metadata from the downloaded font and reports it to the loader's callback
    private fun loadEmojiMetadata() {
        val loader = target as androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader
        // private FontRequestMetadataLoader.mLock, mContext, retrieveFontInfo, cleanUp, package-private mCallback and the private MetadataRepo constructor prevent compiling
        /*
        synchronized(loader.mLock) {
            // A cleared callback means nobody is waiting for the result, so no font work is done.
            if (loader.mCallback == null) {
                return
            }
        }
        try {
            val fontInfo = loader.retrieveFontInfo()
            val resultCode = fontInfo.resultCode
            if (resultCode == 2) {
                synchronized(loader.mLock) {}
            }
            // A non-zero result is thrown on purpose so that the catch below reports it through
            // onFailed.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.mContext
                val typeface = TypefaceHelper.createFromFontInfo(context, null, arrayOf(fontInfo), 0)
                val buffer = FileBuffers.mmap(loader.mContext, null, fontInfo.uri) as java.nio.MappedByteBuffer?
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                // The trace sections nest, and each finally closes its own, so an exception while
                // opening the file still leaves both sections ended.
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    MetadataRepo(typeface, com.bumptech.glide.d_2.V(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock because it may have been cleared during
            // the load. A null callback skips the report, but loader.a() still runs.
            synchronized(loader.mLock) {
                loader.mCallback?.onLoaded(metadataRepo)
            }
            loader.cleanUp()
        } catch (e: Throwable) {
            synchronized(loader.mLock) {
                loader.mCallback?.onFailed(e)
            }
            loader.cleanUp()
        }
        */
    }

    /* Crashlytics' UserMetadata, not on the class path (see the report):
    // Writes the marked keys once and clears the mark
    private fun flushPendingKeys() {
        val keysMap = target as PendingKeysMap
        val queuedWrite = keysMap.queuedWrite as AtomicReference<Any?>
        var map: Map<String, String>? = null
        // The queued write is cleared before the mark is read. A change that arrives after this
        // point can schedule a new write instead of being lost.
        queuedWrite.set(null)
        synchronized(keysMap) {
            val markedMap = keysMap.markedMap as AtomicMarkableReference<KeysMap>
            // Reading the keys and clearing the mark share one lock, so each marked state is
            // written once. The write itself happens outside the lock.
            if (markedMap.isMarked) {
                map = markedMap.reference.getKeys()
                markedMap.set(markedMap.reference, false)
            }
        }
        val pending = map
        // An unmarked map leaves nothing to write.
        if (pending != null) {
            val owner = keysMap.owner as SessionMetadata
            (owner.store as MetadataStore).writeKeys(owner.sessionId as String, pending, keysMap.isInternal)
        }
    }
    */

    override fun run() {
        when (kind) {
            0 -> {
                val flag = (target as ChangeEventsState).finished
                EventBus.getDefault().post(FlagEvent(flag))
            }
            1 -> {
                val target = target as MainActivity
                target.backPressedOnce = false
            }
            2 -> {
                val target = target as DriverSettingsStore
                // Holding the queue's lock keeps entries from being added or removed while they
                // are joined. commit() writes synchronously while the lock is still held.
                // private SharedPreferencesQueue.internalQueue, sharedPreferences, queueName and itemSeparator prevent compiling
                /*
                synchronized(target.internalQueue as ArrayDeque<*>) {
                    val editor = (target.sharedPreferences as SharedPreferences).edit()
                    val key = target.queueName as String
                    val builder = StringBuilder()
                    // Every entry is followed by the separator
                    for (entry in target.internalQueue as ArrayDeque<String>) {
                        // With separator "," and entries ["a","b"], the stored string is "a,b,".
                        // An empty queue stores an empty string.
                        builder.append(entry)
                        builder.append(target.itemSeparator as String)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
                */
            }
            3 -> {
                val target = target as MaintenanceMessagesSaver
                // package-private WithinAppServiceConnection.BindRequest.intent and private taskCompletionSource prevent compiling
                /*
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + target.intent.action + " finishing."
                )
                // Completing the result after the warning ends the pending wait even though
                // processing did not finish.
                target.taskCompletionSource.setResult(null)
                */
            }
            4 -> {
                val target = target as LogsFragment
                try {
                    // A set skipChecks makes this run skip all checks and clears the flag, so only
                    // one run is skipped.
                    if (!target.skipChecks) {
                        target.timeCounter += target.prefs.driverLogIncrement
                        // The counter grows by the log increment on each run. It restarts at 0 when it
                        // reaches 30, so a step of 5 refreshes on every sixth run.
                        if (target.timeCounter == 30) {
                            target.timeCounter = 0
                            // Periodic refresh, depending on the user type
                            val userType = target.userType
                            if (userType == 14 || userType == 32) {
                                com.bumptech.glide.c_2.d(
                                    target.appCompatActivity,
                                    target.realmDB,
                                    target.allLogs
                                )
                            } else if (userType == 11 || userType == 12 || userType == 31) {
                                com.bumptech.glide.c_2.e(
                                    target.appCompatActivity,
                                    target.realmDB
                                )
                            }
                        }
                        // The match is plain string equality, so dateString must hold the same
                        // "E, MMM d" text in the same time zone for it to succeed.
                        val currentDate = TimeZoneUtils.formatDate(
                            System.currentTimeMillis(),
                            "E, MMM d", target.timeZone
                        )
                        val tempDate: String?
                        tempDate =
                            if (target.allLogs!!.size > 0 && target.allLogs!![0] != null) target.allLogs!![0]!!.dateString else null
                        // First log record is from today: reset the chart and refresh the panel
                        if (target.allLogs!!.size > 0 && tempDate != null && currentDate == tempDate) {
                            (target.binding!!.lineChart as LineChart).clear()
                            target.chartLabels.clear()
                            target.chartDataSets.clear()
                            target.lastEventId = 0L
                            target.endTime = 0L
                            target.drvDutyDurationInSeconds = 0L
                            target.eventCount = 0L
                            target.refreshViews()
                            target.syncPendingEvents() //Post pending events
                        } else {
                            // Otherwise stop the periodic task and open the synchronization screen
                            target.handler?.removeCallbacks(target.handlerTask!!)
                            if (com.bumptech.glide.d_2.L(target.appCompatActivity)) {
                                EventLogUtils.requestLogs(
                                    target.appCompatActivity,
                                    false,
                                    target.prefs.driverEventType,
                                    false
                                )
                                // A co-driver sync is requested only when a co-driver name is
                                // stored. It passes true as the last argument, where the driver's
                                // own request passes false.
                                if (target.prefs.coDriverName.isNotEmpty()) EventLogUtils.requestLogs(
                                    target.appCompatActivity,
                                    false,
                                    target.prefs.coDriverEventType, true
                                )
                                target.startActivity(
                                    Intent(
                                        target.appCompatActivity,
                                        SyncDataActivity::class.java
                                    )
                                )
                            }
                        }
                    } else target.skipChecks = false
                } catch (ignored: Exception) {
                }
            }
            5 -> {
                /* Material's CheckableGroup (material 1.5 and later; the served 1.2.1 has none):
                val target = target as ChangePasswordBinding
                val strategy = target.listener as CheckedChangeListener?
                strategy?.onCheckedChanged(target.item as CheckableItem, target.view as View, true)
                */
            }
            6 -> {
                val target = target as View
                val imm =
                    target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(target, 0)
            }
            7 -> {
                /* Not identified among the served libraries (see the report):
                val target = target as WorkScheduler
                val runner = IndexedRunnable(20, target)
                (target.queue as WorkQueue).enqueue(runner)
                */
            }
            8 -> {
                /* SideSheetBehavior's StateSettlingTracker (material 1.8 and later; the served 1.2.1 has none):
                val target = target as SettlingTracker
                // The flag is cleared first so that settleTo can post another settle step while
                // the drag helper is still moving.
                target.settlingPosted = false
                val b = target.behavior as SideSheetBehavior<*>
                val dragHelper = b.p
                if (dragHelper != null && dragHelper.continueSettling()) target.settleTo(target.targetState) else if (b.o == 2) b.x(
                    target.targetState
                )
                */
            }
            9 -> {
                val target = target as EndIconDelegate
                // private ClearTextEndIconDelegate.animateIcon prevents compiling
                /*
                target.animateIcon(true)
                */
            }
            10 -> {
                val target = target as DropdownDelegate
                // package-private EndIconDelegate.textInputLayout and private DropdownMenuEndIconDelegate.setEndIconChecked/dropdownPopupDirty prevent compiling
                /*
                val isOpened = (target.textInputLayout.editText as android.widget.AutoCompleteTextView).isPopupShowing
                // The end icon's checked state follows whether the dropdown popup is currently
                // showing.
                target.setEndIconChecked(isOpened)
                target.dropdownPopupDirty = isOpened
                */
            }
            11 -> {
                val target = target as TextInputLayout
                target.editText?.requestLayout()
            }
            12 -> {
                val target = target as ComponentActivity
                target.invalidateOptionsMenu()
            }
            13 -> {
                /* activity 1.7 and later (the served activity 1.2.4 has no such class; see the report):
                val target = target as androidx.activity.k_2
                val pending = target.i
                // The pending action runs at most once and is dropped afterwards. If it throws, it
                // stays set.
                if (pending != null) {
                    pending.run()
                    target.i = null
                }
                */
            }
            14 -> {
                /* activity 1.7 and later (the served activity 1.2.4 has no such class; see the report):
                val target = target as androidx.activity.m_2
                androidx.activity.m_2.a(target)
                */
            }
            15 -> loadEmojiMetadata()
            16 -> {
                /* lifecycle-process's ProcessLifecycleOwner, not in the build (see the report):
                val target = target as androidx.lifecycle.C_2
                val registry = target.m
                // ON_PAUSE is dispatched only when i is 0. ON_STOP follows only after j has been
                // set and h is also 0.
                if (target.i == 0) {
                    target.j = true
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE)
                }
                if (target.h == 0 && target.j) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP)
                    target.k = true
                }
                */
            }
            17 -> {
                /* material timepicker (material 1.3 and later; the served 1.2.1 has none):
                val target = target as com.google.android.material.timepicker.e
                target.m()
                */
            }
            18 -> {
                /* Crashlytics, not on the class path (see the report):
            18 -> flushPendingKeys()
                */
            }
            19 -> {
                /* CarouselLayoutManager (material 1.9 and later; the served 1.2.1 has none):
                val target = target as CarouselLayoutManager
                target.i0()
                */
            }

            else -> {
                val target = target as Activity
                // A finishing activity is not recreated.
                if (!target.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= 28) {
                        target.recreate()
                    } else {
                        // API 26 and 27 relaunch the activity through the activity thread
                        val needsRelaunch = sdkInt == 26 || sdkInt == 27
                        // package-private ActivityRecreator.LifecycleCheckCallbacks constructor/currentlyRecreatingToken and private ActivityRecreator.mainHandler prevent compiling; the plain recreate below still runs
                        /*
                        val relaunchMethod = ActivityRecreator.requestRelaunchActivityMethod
                        run attempt@{
                            // The reflective route needs a stop method. On API 26 and 27 it also
                            // needs the relaunch method, and otherwise it falls through to a plain
                            // recreate.
                            if ((!needsRelaunch || relaunchMethod != null) &&
                                (ActivityRecreator.performStopActivity2ParamsMethod != null || ActivityRecreator.performStopActivity3ParamsMethod != null)
                            ) {
                                try {
                                    // A null token or activity thread abandons the reflective
                                    // route and uses the plain recreate.
                                    val token = ActivityRecreator.tokenField.get(target) ?: return@attempt
                                    val activityThread =
                                        ActivityRecreator.mainThreadField.get(target) ?: return@attempt
                                    val application = target.application
                                    val callbacks = RecreateLifecycleCallbacks(target)
                                    // The callbacks are registered before the relaunch so they
                                    // observe the recreated activity.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler = ActivityRecreator.mainHandler
                                    handler.post { callbacks.currentlyRecreatingToken = token }
                                    try {
                                        if (needsRelaunch) {
                                            relaunchMethod!!.invoke(
                                                activityThread, token, null, null, 0,
                                                false, null, null, false, false
                                            )
                                        } else {
                                            target.recreate()
                                        }
                                    } finally {
                                        // The finally block posts this even when the relaunch
                                        // throws.
                                        handler.post { application.unregisterActivityLifecycleCallbacks(callbacks) }
                                    }
                                    // Returning here skips the fallback, because the activity has
                                    // already been relaunched or recreated.
                                    return
                                } catch (ignored: Throwable) {
                                }
                            }
                        }
                        */
                        // Fall back to the plain recreate on any failure
                        target.recreate()
                    }
                }
            }
        }
    }
}
