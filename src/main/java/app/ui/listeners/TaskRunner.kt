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
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.braneto.gooddealgps.ui.activities.SyncDataActivity
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import app.dialogs2.TimeZoneUtils
import app.belrovan.LogsFragment
import org.greenrobot.eventbus.EventBus
import app.event2.FlagEvent
import app.event.FlagState
import app.driver.DriverSettingsStore
import app.currentdata.MaintenanceMessagesSaver
import app.currentdata.MetadataRepo
import app.binding.ChangePasswordBinding
import app.callbacks.AppCallbacks
import app.selection.CheckedChangeListener
import app.selection.CheckableItem
import app.scheduler.WorkScheduler
import app.work.WorkQueue
import app.common.IndexedRunnable
import app.common.PendingKeysMap
import app.sheets.SettlingTracker
import app.textfield.EndIconDelegate
import app.textfield.DropdownDelegate
import app.graphics.TypefaceHelper
import app.io.FileBuffers
import app.metadata.KeysMap
import app.metadata.MetadataStore
import app.session.SessionMetadata
import app.compat.ActivityRecreator
import app.compat.RecreateLifecycleCallbacks
import app.core.PairRunnable

/**
 * Runs one action chosen by kind on target. Each kind casts target to its own type, so a
 * mismatched pair throws ClassCastException. Any kind above 19 treats target as an Activity.
 */
class TaskRunner(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    // Builds the emoji metadata from the downloaded font and reports it to the loader's callback
    private fun loadEmojiMetadata() {
        val loader = target as androidx.emoji2.text.o_2
        synchronized(loader.k) {
            // A cleared callback means nobody is waiting for the result, so no font work is done.
            if (loader.o == null) {
                return
            }
        }
        try {
            val fontInfo = loader.d()
            val resultCode = fontInfo.resultCode
            if (resultCode == 2) {
                synchronized(loader.k) {}
            }
            // A non-zero result is thrown on purpose so that the catch below reports it through
            // onFailed.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.h
                val typeface = TypefaceHelper.impl.createFromFontInfo(context, arrayOf(fontInfo), 0)
                val buffer = FileBuffers.mapFile(loader.h, fontInfo.uri)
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
            synchronized(loader.k) {
                loader.o?.onLoaded(metadataRepo)
            }
            loader.a()
        } catch (e: Throwable) {
            synchronized(loader.k) {
                loader.o?.onFailed(e)
            }
            loader.a()
        }
    }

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

    override fun run() {
        when (kind) {
            0 -> {
                val flag = (target as FlagState).flag
                EventBus.getDefault().post(FlagEvent(flag))
            }
            1 -> {
                val target = target as MainActivity
                target.isWaiting = false
            }
            2 -> {
                val target = target as DriverSettingsStore
                // Holding the queue's lock keeps entries from being added or removed while they
                // are joined. commit() writes synchronously while the lock is still held.
                synchronized(target.queue as ArrayDeque<*>) {
                    val editor = (target.sharedPreferences as SharedPreferences).edit()
                    val key = target.key as String
                    val builder = StringBuilder()
                    // Every entry is followed by the separator
                    for (entry in target.queue as ArrayDeque<String>) {
                        // With separator "," and entries ["a","b"], the stored string is "a,b,".
                        // An empty queue stores an empty string.
                        builder.append(entry)
                        builder.append(target.separator as String)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }
            3 -> {
                val target = target as MaintenanceMessagesSaver
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + target.intent.action + " finishing."
                )
                // Completing the result after the warning ends the pending wait even though
                // processing did not finish.
                target.completion.setResult(null)
            }
            4 -> {
                val target = target as LogsFragment
                try {
                    // A set skipChecks makes this run skip all checks and clears the flag, so only
                    // one run is skipped.
                    if (!target.skipChecks) {
                        target.timeCounter += target.prefs.timerStep()
                        // The counter grows by timerStep() on each run. It restarts at 0 when it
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
                        // The match is plain string equality, so logDate() must produce the same
                        // "E, MMM d" text in the same time zone for it to succeed.
                        val currentDate = TimeZoneUtils.formatDate(
                            System.currentTimeMillis(),
                            "E, MMM d", target.timeZone
                        )
                        val tempDate: String?
                        tempDate =
                            if (target.allLogs!!.size > 0 && target.allLogs!![0] != null) target.allLogs!![0]!!.logDate() else null
                        // First log record is from today: reset the chart and refresh the panel
                        if (target.allLogs!!.size > 0 && tempDate != null && currentDate == tempDate) {
                            (target.binding!!.lineChart as LineChart).b()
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
                                AppCallbacks.requestSync(
                                    target.appCompatActivity,
                                    false,
                                    target.prefs.driverId(),
                                    false
                                )
                                // A co-driver sync is requested only when a co-driver name is
                                // stored. It passes true as the last argument, where the driver's
                                // own request passes false.
                                if (target.prefs.coDriverName().isNotEmpty()) AppCallbacks.requestSync(
                                    target.appCompatActivity,
                                    false,
                                    target.prefs.coDriverId(), true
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
                val target = target as ChangePasswordBinding
                val strategy = target.listener as CheckedChangeListener?
                strategy?.onCheckedChanged(target.item as CheckableItem, target.view as View, true)
            }
            6 -> {
                val target = target as View
                val imm =
                    target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(target, 0)
            }
            7 -> {
                val target = target as WorkScheduler
                val runner = IndexedRunnable(20, target)
                (target.queue as WorkQueue).enqueue(runner)
            }
            8 -> {
                val target = target as SettlingTracker
                // The flag is cleared first so that settleTo can post another settle step while
                // the drag helper is still moving.
                target.settlingPosted = false
                val b = target.behavior as SideSheetBehavior<*>
                val dragHelper = b.p
                if (dragHelper != null && dragHelper.continueSettling()) target.settleTo(target.targetState) else if (b.o == 2) b.x(
                    target.targetState
                )
            }
            9 -> {
                val target = target as EndIconDelegate
                target.animateIcon(true)
            }
            10 -> {
                val target = target as DropdownDelegate
                val isOpened = target.autoCompleteTextView.isPopupShowing
                // The end icon's checked state follows whether the dropdown popup is currently
                // showing.
                target.setEndIconChecked(isOpened)
                target.popupShowing = isOpened
            }
            11 -> {
                val target = target as TextInputLayout
                target.k.requestLayout()
            }
            12 -> {
                val target = target as androidx.activity.l_2
                target.invalidateOptionsMenu()
            }
            13 -> {
                val target = target as androidx.activity.k_2
                val pending = target.i
                // The pending action runs at most once and is dropped afterwards. If it throws, it
                // stays set.
                if (pending != null) {
                    pending.run()
                    target.i = null
                }
            }
            14 -> {
                val target = target as androidx.activity.m_2
                androidx.activity.m_2.a(target)
            }
            15 -> loadEmojiMetadata()
            16 -> {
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
            }
            17 -> {
                val target = target as com.google.android.material.timepicker.e
                target.m()
            }
            18 -> flushPendingKeys()
            19 -> {
                val target = target as CarouselLayoutManager
                target.i0()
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
                        val relaunchMethod = ActivityRecreator.relaunchMethod
                        run attempt@{
                            // The reflective route needs a stop method. On API 26 and 27 it also
                            // needs the relaunch method, and otherwise it falls through to a plain
                            // recreate.
                            if ((!needsRelaunch || relaunchMethod != null) &&
                                (ActivityRecreator.performStopMethod != null || ActivityRecreator.stopLegacyMethod != null)
                            ) {
                                try {
                                    // A null token or activity thread abandons the reflective
                                    // route and uses the plain recreate.
                                    val token = ActivityRecreator.tokenField.get(target) ?: return@attempt
                                    val activityThread =
                                        ActivityRecreator.activityThreadField.get(target) ?: return@attempt
                                    val application = target.application
                                    val callbacks = RecreateLifecycleCallbacks(target)
                                    // The callbacks are registered before the relaunch so they
                                    // observe the recreated activity.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler = ActivityRecreator.mainHandler
                                    handler.post(PairRunnable(callbacks, 19, token))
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
                                        handler.post(PairRunnable(application, 20, callbacks))
                                    }
                                    // Returning here skips the fallback, because the activity has
                                    // already been relaunched or recreated.
                                    return
                                } catch (ignored: Throwable) {
                                }
                            }
                        }
                        // Fall back to the plain recreate on any failure
                        target.recreate()
                    }
                }
            }
        }
    }
}
