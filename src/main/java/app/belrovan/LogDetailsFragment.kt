/*
 * Shows one driver log as a day chart of duty-status segments, a list of rows (daylight-saving
 * labels, hours-of-service violations and merged event runs) and per-status totals on the chart's
 * right axis, with menu toggles for the short-haul and adverse-driving exceptions. onResume opens
 * a Realm instance, loads the log named by the fragment arguments and calls refreshChart.
 * refreshChart resets state, runs buildChartEntries to fill the shared items, chartEntries,
 * chartDataSets and second-count fields, carries the last row's duration into later logs and then
 * configures the chart. A menu toggle posts a request body on EventBus. The matching onEvent
 * handler writes the returned flag to the log, updates views, menu and preferences, and rebuilds
 * through refreshChart.
 */
package app.belrovan

import androidx.fragment.app.Fragment as BaseFragment
import io.realm.Sort
import org.greenrobot.eventbus.EventBus

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.binding.LogDetailsBinding
import app.driver.DriverSettingsStore
import app.currentdata.DispatchTask
import app.solretix.LogDetailsAdapter
import app.logs.EventLogUtils
import app.formatters.AxisLabelFormatter
import formatter.DutyTotalsFormatter as TotalsFormatter
import java.util.Collections as ListSorter
import app.dialogs2.TimeZoneUtils
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SetAdverseDrivingExceptionBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetShortHaulExceptionBody
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import model.LogDetailsItemInSeconds
import app.event.Event
import app.event.LogBase
import app.event.RecordBase
import io.realm.Realm
import app.registration.net.RealmHelper
import java.util.Date
import app.event2.FlaggedErrorEvent
import app.event2.FlaggedResultEvent

/**
 * The lifecycle steps fill state that later steps read: onCreate sets appCompatActivity and prefs,
 * onCreateView sets binding, onStart registers for events and onResume opens realmDB and loads
 * log. onPause closes realmDB and onStop unregisters. The lateinit fields userId and realmDB are
 * first assigned in onResume, so any code that reads them must run after it.
 */
class LogDetailsFragment : BaseFragment()
{
    /**
     * Rows for the list view. The adapter built in onResume is handed this same list object, and
     * refreshChart empties it and refills it on each rebuild.
     */
    val items = ArrayList<LogDetailsItemInSeconds>()
    /**
     * Buffers passed to c_2.a for every segment drawn. refreshChart wraps chartDataSets in the
     * LineData it sets on the chart, and clears both buffers only when the chart already holds
     * data sets.
     */
    val chartEntries = ArrayList<Entry>()
    val chartDataSets = ArrayList<ILineDataSet>()

    /**
     * Rebuilt on every onResume with the current log id and flags. It is null until the first
     * onResume, which is why refreshChart checks it before clearing or notifying.
     */
    var adapter: LogDetailsAdapter? = null
    /**
     * Live Realm object from realmDB, which onPause closes. The event handlers and
     * onCreateOptionsMenu check RealmObject.isValid(log) before they use it.
     */
    var log: LogBase? = null
    /**
     * The user whose logs are queried in refreshChart and in both reply handlers, either the
     * driver's or the co-driver's id as chosen in onResume.
     */
    lateinit var userId: String
    /**
     * Read from the LOG_ID argument in onResume, and 0 when the fragment has no arguments. The
     * short-haul handler also stores it in preferences when the exception is switched on.
     */
    var logId: Long = 0
    /**
     * Progress dialog of the most recent send. Both reply handlers dismiss it if it is still
     * showing.
     */
    var dialog: AlertDialog? = null
    /**
     * Set in onCreateView and nulled in onDestroyView. Every binding!! use throws
     * NullPointerException outside that window.
     */
    var binding: LogDetailsBinding? = null
    /**
     * Mirror of the log's two exception flags. Menu actions change them before a request is sent,
     * and a successful reply overwrites them with the flag carried by the reply event.
     */
    var shortHaulActive: Boolean = false
    var adverseDrivingActive: Boolean = false
    /**
     * Second totals summed in buildChartEntries. offDutySeconds takes types 14 and 32,
     * driveSeconds takes RealmHelper.codeOf(1) and codeOf(7), sleeperSeconds takes codeOf(3) and
     * onDutySeconds takes codeOf(2). refreshChart zeroes them only when the chart already has data
     * sets.
     */
    var offDutySeconds: Long = 0
    var driveSeconds: Long = 0
    var onDutySeconds: Long = 0
    var sleeperSeconds: Long = 0

    /**
     * Set in onCreateOptionsMenu and null before it runs. The reply handlers check them for null,
     * while onCreateOptionsMenu uses them with !!.
     */
    var disableShortHaulItem: MenuItem? = null
    var enableShortHaulItem: MenuItem? = null
    var disableAdverseItem: MenuItem? = null
    var enableAdverseItem: MenuItem? = null

    /**
     * Only ever assigned true, when buildChartEntries adds a daylight-saving start or end row.
     * Once set, it stays true for the life of the fragment instance.
     */
    var hasDayLabel: Boolean = false

    /**
     * Opened in onResume and closed in onPause. Both reply handlers return early when it is
     * closed.
     */
    lateinit var realmDB: Realm
    lateinit var appCompatActivity: AppCompatActivity

    /**
     * Built in onCreate from the host activity. It supplies tokens and user ids for the driver and
     * the co-driver, and the keys written by the short-haul handler.
     */
    lateinit var prefs: DriverSettingsStore

    /**
     * Inflates fragment_log_details and requires nine views to exist, checking them one after
     * another. The LogDetailsBinding is built only when all nine are found. The root view is cast
     * to LinearLayout, so a different root type throws ClassCastException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Holds the id checked last. Each failure branch reads it for the message, so a missing
        // list_view, for example, reports the resource name of R.id.list_view.
        var id: Int
        val rootView = inflater.inflate(R.layout.fragment_log_details, container, false)
        id = R.id.disable_adverse_layout
        val disableAdverseLayout = d_2.s(rootView, id) as Button?
        if (disableAdverseLayout != null)
        {
            id = R.id.disable_short_haul_layout
            val disableShortHaulLayout = d_2.s(rootView, id) as Button?
            if (disableShortHaulLayout != null)
            {
                id = R.id.chart_day
                val chartDay = d_2.s(rootView, id) as LineChart?
                if (chartDay != null)
                {
                    id = R.id.empty_view
                    val emptyView = d_2.s(rootView, id) as TextView?
                    if (emptyView != null)
                    {
                        id = R.id.short_haul_layout
                        val shortHaulLayout = d_2.s(rootView, id) as LinearLayout?
                        if (shortHaulLayout != null)
                        {
                            id = R.id.adverse_layout
                            val adverseLayout = d_2.s(rootView, id) as LinearLayout?
                            if (adverseLayout != null)
                            {
                                id = R.id.list_view
                                val listView = d_2.s(rootView, id) as ListView?
                                if (listView != null)
                                {
                                    id = R.id.adverse_use_by_date
                                    val adverseUseByDate = d_2.s(rootView, id) as TextView?
                                    if (adverseUseByDate != null)
                                    {
                                        id = R.id.short_haul_use_by_date
                                        val shortHaulUseByDate = d_2.s(rootView, id) as TextView?
                                        if (shortHaulUseByDate != null)
                                        {
                                            val layout = rootView as LinearLayout
                                            // The binding keeps the root and five of the looked-up
                                            // views. The root is returned as this fragment's view.
                                            binding = LogDetailsBinding(
                                                layout, chartDay, emptyView, shortHaulLayout, adverseLayout,
                                                listView,
                                                9
                                            )
                                            return layout
                                        }
                                        else
                                        {
                                            throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                                                .getResourceName(id)}")
                                        }
                                    }
                                    else
                                    {
                                        throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                                            .getResourceName(id)}")
                                    }
                                }
                                else
                                {
                                    throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                                        .getResourceName(id)}")
                                }
                            }
                            else
                            {
                                throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                                    .getResourceName(id)}")
                            }
                        }
                        else
                        {
                            throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                                .getResourceName(id)}")
                        }
                    }
                    else
                    {
                        throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                            .getResourceName(id)}")
                    }
                }
                else
                {
                    throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                        .getResourceName(id)}")
                }
            }
            else
            {
                throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                    .getResourceName(id)}")
            }
        }
        else
        {
            throw NullPointerException("Missing required view with ID: ${rootView.getResources()
                .getResourceName(id)}")
        }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy go. refreshChart and both reply
        // handlers use binding!!, so they throw if they run after this.
        binding = null
    }

    /**
     * Handles the four items that toggle the two exceptions. A toggle for one exception goes ahead
     * only while the other exception is off. Otherwise a toast shows error_using_two_exceptions
     * and nothing is sent. Each of the four ids returns true, even when refused, and any other id
     * returns false so the host can handle it. Example: with adverseDrivingActive true, choosing
     * change_short_haul_use leaves shortHaulActive false and only shows the toast.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        val id = item.itemId
        if (id == R.id.turn_off_short_haul_use)
        {
            if (!adverseDrivingActive)
            {
                // The flag changes before the request is sent, because sendShortHaulUpdate posts
                // the current shortHaulActive. The reply handler then stores the value the server
                // returns.
                shortHaulActive = false
                sendShortHaulUpdate()
            }
            else
            {
                val fragmentActivity = activity
                val message = getString(R.string.error_using_two_exceptions)
                // activity is null once the fragment is detached, and in that case the refusal
                // shows nothing.
                if (fragmentActivity != null)
                {
                    Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG).apply {
                        // Gravity is set only below Android R, because on R and later setGravity
                        // has no effect on text toasts.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
            }
            return true
        }
        else if (id == R.id.disable_adverse)
        {
            if (!shortHaulActive)
            {
                adverseDrivingActive = false
                sendAdverseDrivingUpdate()
            }
            else
            {
                val fragmentActivity = activity
                val message = getString(R.string.error_using_two_exceptions)
                if (fragmentActivity != null)
                {
                    Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
            }
            return true
        }
        else if (id == R.id.change_short_haul_use)
        {
            if (!adverseDrivingActive)
            {
                shortHaulActive = true
                sendShortHaulUpdate()
            }
            else
            {
                val fragmentActivity = activity
                val message = getString(R.string.error_using_two_exceptions)
                if (fragmentActivity != null)
                {
                    Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
            }
            return true
        }
        else if (id == R.id.enable_adverse)
        {
            if (!shortHaulActive)
            {
                adverseDrivingActive = true
                sendAdverseDrivingUpdate()
            }
            else
            {
                val fragmentActivity = activity
                val message = getString(R.string.error_using_two_exceptions)
                if (fragmentActivity != null)
                {
                    Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
            }
            return true
        }
        return false
    }

    // The short-haul and adverse-driving replies (FlaggedErrorEvent, FlaggedResultEvent) reach
    // this fragment only while it is registered.
    override fun onStart()
    {
        super.onStart()
        // EventBus rejects a second registration of the same subscriber, so this call and the
        // unregister in onStop must stay paired.
        EventBus.getDefault().register(this)
    }

    override fun onStop()
    {
        // Unregistering before super.onStop means replies that arrive after this point are not
        // delivered to this fragment.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onPause()
    {
        super.onPause()
        // Pairs with the getDefaultInstance in onResume. log and any results from this instance
        // become invalid until the next onResume reopens it.
        realmDB.close()
    }

    override fun onResume()
    {
        super.onResume()
        // The co-driver is chosen when the co-driver token and user id are both non-empty and the
        // driver view perspective is off. Otherwise the driver's id is used. The same test picks
        // token and id in both send methods, in logout, in the short-haul handler and in
        // onCreateOptionsMenu.
        userId = (if ((prefs.getCoDriverToken().length > 0) && (prefs.getCoDriverUserId().length > 0) && !prefs.isDriverViewPerspective) prefs.getCoDriverUserId() else prefs.getDriverUserId())
        //get realm instance
        realmDB = Realm.getDefaultInstance()
        //get the bundle argument from the activity
        if (arguments != null)
        {
            // Bundle.getLong returns 0 when the key is absent, so a missing LOG_ID looks up idLog
            // 0.
            logId = requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID")
        }
        //find log object by ID
        log = RealmHelper.findById(logId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
        if (log != null)
        {
            // The flags are copied from the stored log so that the menu and the two toggles start
            // from the saved values. When no log is found, the flags and layouts keep their
            // previous state.
            shortHaulActive = log!!.isUseShortHaulException
            adverseDrivingActive = log!!.isUseAdverseDrivingException
            // The short-haul row needs the exception both enabled on the log and in use. The
            // adverse row only needs it in use.
            if (log!!.isShortHaulExceptionEnabled && shortHaulActive)
            {
                binding!!.shortHaulLayout.visibility = View.VISIBLE
            }
            else
            {
                binding!!.shortHaulLayout.visibility = View.GONE
            }
            if (adverseDrivingActive)
            {
                binding!!.adverseLayout.visibility = View.VISIBLE
            }
            else
            {
                binding!!.adverseLayout.visibility = View.GONE
            }
        }
        // A new adapter is built on each resume around the same items list. TODAY_LOG defaults to
        // false when absent, and isReassignAllowed to false when no log was found.
        adapter = LogDetailsAdapter(
            appCompatActivity,
            items,
            logId,
            arguments?.getBoolean("com.braneto.gooddeal.gps.TODAY_LOG") ?: false,
            log?.isReassignAllowed ?: false
        )
        binding!!.listView.setAdapter(adapter)
        // ListView shows emptyView instead of the list whenever the adapter has no rows.
        binding!!.listView.setEmptyView(binding!!.emptyView)
        // The rebuild runs after the new adapter is attached, so the notifyDataSetChanged in
        // refreshChart reaches this adapter.
        refreshChart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // LogDialogClickListener gets this fragment and 0 for the adverse row, or 1 for the
        // short-haul row. The listeners are set once here, while the rows' visibility changes in
        // onResume and in the reply handlers.
        val dialogClickListener = LogDialogClickListener(this, 0)
        binding!!.adverseLayout.setOnClickListener(dialogClickListener)
        val dialogClickListener2 = LogDialogClickListener(this, 1)
        binding!!.shortHaulLayout.setOnClickListener(dialogClickListener2)
    }

    /**
     * Appends to items, chartEntries and chartDataSets and adds to the four second totals, without
     * clearing any of them. refreshChart clears them before calling it. Nothing happens when log
     * is null. Rows go in this order: an optional daylight-saving label, then violation rows, then
     * event rows. Events are first drawn one by one, then grouped into list rows in a second pass.
     */
    fun buildChartEntries()
    {
        if (log != null)
        {
            // The date is formatted in the log's own time zone, so the daylight-saving test uses
            // the log's local calendar day.
            val logDate = TimeZoneUtils.formatDate(
                log!!.dateValue,
                "yyyy-MM-dd",
                log!!.timeZone
            )
            // At most one label row is added, because a start date takes this branch and skips the
            // end test. c_2.x0 receives the chart with false for a start date and true for an end
            // date.
            if (TimeZoneUtils.isDstStartDate(logDate))
            {
                hasDayLabel = true
                val dstStartTime = getString(R.string.dst_start_time)
                items.add(LogDetailsItemInSeconds(dstStartTime))
                c_2.x0(
                    binding!!.chartDay,
                    appCompatActivity,
                    false
                )
            }
            else if (TimeZoneUtils.isDstEndDate(
                    TimeZoneUtils.formatDate(
                        log!!.dateValue,
                        "yyyy-MM-dd",
                        log!!.timeZone
                    )
                )
            )
            {
                hasDayLabel = true
                val dstEndTime = getString(R.string.dst_end_time)
                items.add(LogDetailsItemInSeconds(dstEndTime))
                c_2.x0(
                    binding!!.chartDay,
                    appCompatActivity,
                    true
                )
            }
            // Null records are skipped. A record whose level is not 1, 2, 3 or 4 adds no row.
            if ((log!!.hosViolationListOrNew != null) && (log!!.hosViolationListOrNew.size > 0))
            {
                val size = log!!.hosViolationListOrNew.size
                for (i in 0 until size)
                {
                    if (log!!.hosViolationListOrNew[i] == null)
                    {
                        continue
                    }
                    var hos: LogDetailsItemInSeconds? = null
                    when ((log!!.hosViolationListOrNew[i] as RecordBase).level)
                    {
                        // A level 4 row joins a number chosen by cycleRuleValue with the hours and
                        // last-14-days strings. For example, cycleRuleValue 4 or 6 gives 120, and
                        // 7 or 8 fall to else and give 70. These rows pass the record's endTime
                        // before its startTime.
                        4 -> hos = LogDetailsItemInSeconds(
                            4,
                            log!!.hosViolationListOrNew[i].endTime,
                            log!!.hosViolationListOrNew[i].startTime,
                            when (log!!.cycleRuleValue)
                            {
                                1 -> 60
                                2, 3 -> 70
                                4 -> 120
                                5 -> 80
                                6 -> 120
                                9, 10 -> 80
                                else -> 70
                            }.toString() + getString(R.string.hours) + getString(
                                R.string.chart_last_14_days
                            ),
                            log!!.timeZone
                        )
                        // A level 3 row uses the last-8-days string. For cycleRuleValue 1 or 2 the
                        // number is 15 when cargoTypeValue is 2 and 14 otherwise, for 10 it is 15
                        // or 16, and an unlisted rule gives 14.
                        3 -> hos = LogDetailsItemInSeconds(
                            3,
                            log!!.hosViolationListOrNew[i].endTime,
                            log!!.hosViolationListOrNew[i].startTime,
                            when (log!!.cycleRuleValue)
                            {
                                1, 2 ->
                                {
                                    if (log!!.cargoTypeValue == 2) 15 else 14
                                }
                                3, 4 -> 14
                                5, 6 -> 18
                                7 -> 15
                                8 -> 20
                                9 -> 30
                                10 ->
                                {
                                    if (log!!.cargoTypeValue == 2) 15 else 16
                                }
                                else -> 14
                            }.toString() + getString(R.string.hours) + getString(
                                R.string.chart_last_8_days
                            ),
                            log!!.timeZone
                        )
                        // A level 2 row uses the last-day string. For example, cycleRuleValue 3
                        // gives 13, and 1 or 2 give 10 with cargoTypeValue 2 and 11 otherwise.
                        2 ->
                        {
                            hos = LogDetailsItemInSeconds(
                                2,
                                log!!.hosViolationListOrNew[i].endTime,
                                log!!.hosViolationListOrNew[i].startTime,
                                when (log!!.cycleRuleValue)
                                {
                                    1, 2 ->
                                    {
                                        if (log!!.cargoTypeValue == 2) 10 else 11
                                    }
                                    3, 4 -> 13
                                    5, 6 -> 15
                                    7 -> 12
                                    8, 9 -> 15
                                    10 ->
                                    {
                                        if (log!!.cargoTypeValue == 2) 10 else 12
                                    }
                                    else -> 11
                                }.toString() + getString(R.string.hours) + getString(
                                    R.string.chart_last_day
                                ),
                                log!!.timeZone
                            )
                        }
                        // A level 1 row carries the generic description instead of an hours
                        // figure.
                        1 -> hos = LogDetailsItemInSeconds(
                            1,
                            log!!.hosViolationListOrNew[i].endTime,
                            log!!.hosViolationListOrNew[i].startTime,
                            getString(R.string.error_generic_description),
                            log!!.timeZone
                        )
                    }
                    if (hos != null) items.add(hos)
                }
            }
            // The events are sorted by Event's natural ordering. Later steps use events[i +
            // 1].startTime as the end of event i, so they depend on that order running by start
            // time.
            val events = EventLogUtils.getEventsToSendWithEdits(log)
            ListSorter.sort(events)
            // Looks up the event the log records as its last one. findFirst returns null when no
            // event has that id.
            val eventQuery = realmDB.where(Event::class.java)
            eventQuery.equalTo("idEvent", log!!.lastIdEventValue)
            val underlyingDbEvent = eventQuery.findFirst() as Event?
            var needsDateline = false
            // when the day doesn't start at midnight, the log's last event is shown from the start of the day
            if (log!!.lastIdEventValue != 0L && (events.size == 0 || (events.size > 0 &&
                    TimeZoneUtils.formatTime12h(events[0].startTime, log!!.timeZone) != "12:00 AM")))
            {
                // If that event is found, it goes in front of the list and needsDateline makes
                // both passes below draw and list it from the start of the day. If it is not
                // found, a DispatchTask built with 10 and the first event runs inside a Realm
                // write transaction, and nothing is put in front.
                if (underlyingDbEvent != null)
                {
                    events.add(0, underlyingDbEvent)
                    needsDateline = true
                }
                else if (events.size > 0)
                {
                    val formattedStartTime = TimeZoneUtils.formatTime12h(
                        events[0].startTime,
                        log!!.timeZone
                    )
                    if (formattedStartTime != "12:00 AM")
                    {
                        val eventToEdit: Event = events[0]
                        realmDB.executeTransaction(
                            DispatchTask(
                                this,
                                10,
                                eventToEdit
                            )
                        )
                    }
                }
            }
            // Runs only when the log records no last event. A first event that starts after
            // midnight gets a lead-in of two segments: (0, 0) to (x, 0), then (x, 0) to (x,
            // value). x comes from c_2.Y on the event's start and value from c_2.Z on its type.
            if (log!!.lastIdEventValue == 0L && events.size != 0)
            {
                val formattedStartTime = TimeZoneUtils.formatTime12h(
                    events[0].startTime,
                    log!!.timeZone
                )
                if (formattedStartTime != "12:00 AM")
                {
                    //add first dateline and first event line
                    val firstEventDateline: Float
                    val eventValue: Float
                    if (events.size == 0)
                    {
                        val currentTimeStamp = System.currentTimeMillis()
                        firstEventDateline = c_2.Y(
                            currentTimeStamp,
                            log!!.timeZone
                        )
                        eventValue = 0f
                    }
                    else
                    {
                        firstEventDateline =
                            c_2.Y(
                                events[0].startTime,
                                log!!.timeZone
                            )
                        eventValue = c_2.Z(events[0].eventType)
                    }
                    val firstDatelineEntry = Entry(
                        0f,
                        0f
                    )
                    val currentEventStartEntry = Entry(
                        firstEventDateline,
                        0f
                    )
                    val currentEventEndEntry = Entry(
                        firstEventDateline,
                        eventValue
                    )
                    // Both lead-in calls pass 0 as current and previous type. Only the second
                    // passes the first event's useWaitingTimeException.
                    c_2.a(
                        appCompatActivity,
                        chartEntries,
                        chartDataSets,
                        firstDatelineEntry,
                        currentEventStartEntry,
                        0,
                        0,
                        false,
                        false,
                        false,
                        false
                    )
                    c_2.a(
                        appCompatActivity,
                        chartEntries,
                        chartDataSets,
                        currentEventStartEntry, currentEventEndEntry,
                        0, 0, events[0].useWaitingTimeException, false, false, false
                    )
                }
            }
            // First pass: draws one chart segment and adds to one total for each event, in sorted
            // order, before any list row is built.
            for (i in events.indices)
            {
                // The event put in front is drawn from x = 0, the left edge of the axis.
                val startTime: Float = if (needsDateline && (i == 0))
                {
                    0f
                }
                else
                {
                    c_2.Y(events[i].startTime, log!!.timeZone)
                }
                // 24f is the right edge of the x-axis set in refreshChart. An ongoing last event
                // on a past log keeps this value and so reaches the end of the day.
                var endTime = 24f
                // An ongoing last event, with endTime 0, ends at now on today's log. Today is
                // detected by comparing dateStringOrEmpty with the current date formatted as E,
                // MMM d in the log's zone, so a log counts as today only when its stored string
                // uses that pattern.
                if ((i == events.size - 1) && (events[i].endTime == 0L))
                {
                    val currentLogDate = log!!.dateStringOrEmpty
                    val todayDateString = TimeZoneUtils.formatDate(
                        System.currentTimeMillis(),
                        "E, MMM d",
                        log!!.timeZone
                    )
                    if (currentLogDate == todayDateString)
                    {
                        val currentTimeStamp = System.currentTimeMillis()
                        endTime = c_2.Y(
                            currentTimeStamp,
                            log?.timeZone ?: ""
                        )
                    }
                }
                else if (needsDateline && (i == 0))
                {
                    // The event put in front ends where the next event starts. When it is the only
                    // event, it ends at now on today's log, or at 24 on a past log.
                    if (events.size > 1)
                    {
                        endTime = c_2.Y(
                            events[i + 1].startTime,
                            log!!.timeZone
                        )
                    }
                    else
                    {
                        val currentLogDate = log!!.dateStringOrEmpty
                        val todayDateString = TimeZoneUtils.formatDate(
                            System.currentTimeMillis(),
                            "E, MMM d",
                            log!!.timeZone
                        )
                        if (currentLogDate == todayDateString)
                        {
                            val currentTimeStamp = System.currentTimeMillis()
                            endTime = c_2.Y(
                                currentTimeStamp,
                                log!!.timeZone
                            )
                        }
                    }
                }
                else
                {
                    // Every other event ends at c_2.Y of its endTime, called with a third
                    // argument, true, that the start-time calls do not pass.
                    endTime = c_2.Y(
                        events[i].endTime,
                        log?.timeZone ?: "", true
                    )
                }

                // events whose start lies after their end get a minimal width on the chart
                val isMoveTimeCreatedEvent = startTime > endTime
                if (isMoveTimeCreatedEvent)
                {
                    // Example: a start of 22.5 and an end of 3.0 give an end of about 22.6.
                    endTime = startTime + 0.1f
                }

                val currentStatus = c_2.Z(
                    events[i].eventType
                )
                val currentEventStartEntry = Entry(
                    startTime,
                    currentStatus
                )
                val currentEventEndEntry = Entry(
                    endTime,
                    currentStatus
                )
                // From the second event on, c_2.a receives the previous event's type and that
                // event's useWaitingTimeException. The first event gets 0 as previous type and its
                // own flag.
                if (i > 0)
                {
                    c_2.a(
                        appCompatActivity,
                        chartEntries,
                        chartDataSets,
                        currentEventStartEntry,
                        currentEventEndEntry,
                        events[i].eventType,
                        events[i - 1].eventType,
                        events[i - 1].useWaitingTimeException,
                        false,
                        false,
                        false
                    )
                }
                else
                {
                    c_2.a(
                        appCompatActivity,
                        chartEntries,
                        chartDataSets,
                        currentEventStartEntry,
                        currentEventEndEntry,
                        events[i].eventType,
                        0,
                        events[i].useWaitingTimeException,
                        false,
                        false,
                        false
                    )
                }
                var durationEventsInSeconds = events[i].durationInSeconds
                // For the event put in front, the duration runs from the start of the log's day to
                // the next event's start. When it is the only event, it runs to now on today's
                // log, or a full 86400 seconds on a past log. Example: a next event at 06:30 gives
                // 6.5 × 3600 = 23400 seconds.
                if (needsDateline && (i == 0))
                {
                    durationEventsInSeconds = if (events.size > 1)
                    {
                        (events[i + 1].startTime -
                            TimeZoneUtils.getStartOfDay(
                                log!!.dateValue, log!!.timeZone
                            )) / 1000
                    }
                    else
                    {
                        val currentLogDate = log!!.dateStringOrEmpty
                        val todayDateString = TimeZoneUtils.formatDate(
                            System.currentTimeMillis(),
                            "E, MMM d",
                            log!!.timeZone
                        )
                        if (currentLogDate == todayDateString)
                        {
                            (System.currentTimeMillis() -
                                TimeZoneUtils.getStartOfDay(
                                    log!!.dateValue,
                                    log!!.timeZone
                                )) / 1000
                        }
                        else
                        {
                            (24 * 60 * 60).toLong()
                        }
                    }
                }
                // Example: a zero-duration event starting at 14:00 on today's log, drawn at 15:30,
                // adds 5400 seconds. The trailing + durationEventsInSeconds is 0 in this branch.
                if ((durationEventsInSeconds == 0L) && !isMoveTimeCreatedEvent)
                {
                    // ongoing event: counted until now, or until the end of a past day
                    val currentLogDate = log!!.dateStringOrEmpty
                    val todayDateString = TimeZoneUtils.formatDate(
                        System.currentTimeMillis(),
                        "E, MMM d",
                        log!!.timeZone
                    )
                    val currentDurationInMillis: Long = if (currentLogDate != todayDateString)
                    {
                        TimeZoneUtils.getEndOfDay(log!!.dateValue, log!!.timeZone)
                    }
                    else
                    {
                        System.currentTimeMillis()
                    }
                    durationEventsInSeconds = (currentDurationInMillis - events[i].startTime) / 1000 + durationEventsInSeconds
                }
                else if (durationEventsInSeconds <= 0L && isMoveTimeCreatedEvent)
                {
                    durationEventsInSeconds = 0L
                }
                val eventValue = events[i].eventType
                // Types 14 and 32 (on duty) are matched by raw value. The other totals use
                // RealmHelper.codeOf. An event of any other type is drawn but added to no
                // total.
                if ((eventValue == 14) || (eventValue == 32))
                {
                    offDutySeconds += durationEventsInSeconds
                }
                else if ((events[i].eventType == RealmHelper.codeOf(1)) || (events[i].eventType == RealmHelper.codeOf(7)))
                {
                    driveSeconds += durationEventsInSeconds
                }
                else if (events[i].eventType == RealmHelper.codeOf(3))
                {
                    sleeperSeconds += durationEventsInSeconds
                }
                else if (events[i].eventType == RealmHelper.codeOf(2))
                {
                    onDutySeconds += durationEventsInSeconds
                }
            }
            // Second pass, which groups events into list rows. With exactly two events the loop
            // runs once. With three or more, the inner scan merges each run of consecutive
            // same-type events into one row whose duration is the sum of its members. Example:
            // types A 3600 s, A 7200 s, B 1800 s and C ongoing give rows A (10800 s, ending at the
            // second A's endTime) and B (1800 s), and the block after the loop adds C.
            if (events.size > 1)
            {
                // When true, the block after the loop does not add the last event a second time.
                var lastManualEventActedAsCurrentEvent = false
                var i = 0
                while (i < events.size - 1)
                {
                    var startTime = events[i].startTime
                    // The row for the event put in front starts at the start of the log's day, and
                    // its duration runs up to the next event's start.
                    if ((i == 0) && needsDateline)
                    {
                        startTime = TimeZoneUtils.getStartOfDay(
                            log!!.dateValue, log!!.timeZone
                        )
                    }
                    var duration: Long = if ((i == 0) && needsDateline && (events.size > 1))
                    {
                        (events[i + 1].startTime - startTime) / 1000
                    }
                    else
                    {
                        events[i].durationInSeconds
                    }

                    // This branch handles three or more events and always ends with continue. The
                    // code after it handles exactly two.
                    if (events.size != 2)
                    {
                        // j scans forward from i. sameTypeRun records whether at least one event
                        // after i has shared its type so far.
                        var j = i + 1
                        var sameTypeRun = false
                        while (true)
                        {
                            // When the scan runs past the end without closing a row, j goes back
                            // to i so that the outer step i = j + 1 advances by one.
                            if (j >= events.size)
                            {
                                j = i
                                break
                            }
                            if (events[i].eventType == events[j].eventType)
                            {
                                // A same-type event adds its stored duration. For an ongoing event
                                // (0), it adds the time from its start to openEventEndMillis,
                                // never below 0.
                                val tempDuration: Long = if (events[j].durationInSeconds == null || events[j].durationInSeconds != 0L)
                                {
                                    events[j].durationInSeconds
                                }
                                else
                                {
                                    val endMillis = openEventEndMillis()
                                    val seconds = (endMillis - events[j].startTime) / 1000
                                    if (seconds < 0L) 0L else seconds
                                }
                                duration += tempDuration
                                // A run that reaches the last event closes here with that event's
                                // endTime. The outer loop then stops because i becomes
                                // events.size.
                                if (j == events.size - 1)
                                {
                                    items.add(
                                        LogDetailsItemInSeconds(
                                            events[i].idEvent,
                                            events[i].vehicleId,
                                            events[i].eventType,
                                            startTime,
                                            events[j].endTime,
                                            log!!.timeZone,
                                            duration,
                                            events[i].useWaitingTimeException,
                                            events[i].textLocation,
                                            events[i].note,
                                            events[i].fromUnidentifiedAccount,
                                            events[i].waitingCoDriverApproval
                                        )
                                    )
                                    break
                                }
                                sameTypeRun = true
                            }
                            else
                            {
                                if (!sameTypeRun)
                                {
                                    if (i + 1 != j)
                                    {
                                        val tempDuration: Long = if (events[j].durationInSeconds == null || events[j].durationInSeconds != 0L)
                                        {
                                            events[j].durationInSeconds
                                        }
                                        else
                                        {
                                            if (!((i == 0) && needsDateline))
                                            {
                                                startTime = events[j].startTime
                                            }
                                            val endMillis = openEventEndMillis()
                                            val seconds = (endMillis - startTime) / 1000
                                            if (seconds < 0L) 0L else seconds
                                        }
                                        items.add(
                                            LogDetailsItemInSeconds(
                                                events[j].idEvent,
                                                events[j].vehicleId,
                                                events[j].eventType,
                                                startTime,
                                                events[j].endTime,
                                                log!!.timeZone,
                                                tempDuration,
                                                events[j].useWaitingTimeException,
                                                events[j].textLocation,
                                                events[j].note,
                                                events[j].fromUnidentifiedAccount,
                                                events[j].waitingCoDriverApproval
                                            )
                                        )
                                        if (j == events.size - 1)
                                        {
                                            lastManualEventActedAsCurrentEvent = true
                                        }
                                    }
                                    else
                                    {
                                        // A single event followed by a different type becomes its
                                        // own row, and for the event put in front that row ends at
                                        // events[1].startTime. Setting j = i makes the outer step
                                        // advance by exactly one.
                                        val endTime = if (needsDateline && (i == 0) && (events.size > 0)) events[1].startTime else events[i].endTime
                                        items.add(
                                            LogDetailsItemInSeconds(
                                                events[i].idEvent,
                                                events[i].vehicleId,
                                                events[i].eventType,
                                                startTime,
                                                endTime,
                                                log!!.timeZone,
                                                duration,
                                                events[i].useWaitingTimeException,
                                                events[i].textLocation,
                                                events[i].note,
                                                events[i].fromUnidentifiedAccount,
                                                events[i].waitingCoDriverApproval
                                            )
                                        )
                                        j = i
                                    }
                                    break
                                }
                                // a run of same-type events ended: add it and continue from the new type
                                items.add(
                                    LogDetailsItemInSeconds(
                                        events[i].idEvent,
                                        events[i].vehicleId,
                                        events[i].eventType,
                                        startTime,
                                        events[j - 1].endTime,
                                        log!!.timeZone,
                                        duration,
                                        events[i].useWaitingTimeException,
                                        events[i].textLocation,
                                        events[i].note,
                                        events[i].fromUnidentifiedAccount,
                                        events[i].waitingCoDriverApproval
                                    )
                                )
                                // i moves to the event that broke the run, and duration and
                                // startTime restart from it, so the scan goes on inside this same
                                // inner loop.
                                i = j
                                duration = events[i].durationInSeconds
                                startTime = events[i].startTime
                                sameTypeRun = false
                            }
                            j++
                        }
                        // The outer step after an inner scan that ended with break.
                        i = j + 1
                        continue
                    }

                    // Exactly two events: a shared type gives one merged row. Otherwise the first
                    // event gets its own row and the block after the loop adds the second.
                    if (events[i].eventType == events[i + 1].eventType)
                    {
                        var endTime = events[i + 1].endTime
                        if ((i == 0) && needsDateline)
                        {
                            endTime = events[1].startTime
                        }
                        // Adds the second event's stored duration to the first. For an ongoing
                        // second event, it adds the time from its start to openEventEndMillis,
                        // never below 0.
                        duration += if (events[i + 1].durationInSeconds == 0L) ((openEventEndMillis() - events[i + 1].startTime) / 1000).coerceAtLeast(0L) else events[i + 1].durationInSeconds
                        items.add(
                            LogDetailsItemInSeconds(
                                events[i].idEvent,
                                events[i].vehicleId,
                                events[i].eventType,
                                startTime,
                                endTime,
                                log!!.timeZone,
                                duration,
                                events[i].useWaitingTimeException,
                                events[i].textLocation,
                                events[i].note,
                                events[i].fromUnidentifiedAccount,
                                events[i].waitingCoDriverApproval
                            )
                        )
                    }
                    else
                    {
                        val endTime = if ((i == 0) && needsDateline) events[1].startTime else events[i].endTime
                        items.add(
                            LogDetailsItemInSeconds(
                                events[i].idEvent,
                                events[i].vehicleId,
                                events[i].eventType,
                                startTime,
                                endTime,
                                log!!.timeZone,
                                duration,
                                events[i].useWaitingTimeException,
                                events[i].textLocation,
                                events[i].note,
                                events[i].fromUnidentifiedAccount,
                                events[i].waitingCoDriverApproval
                            )
                        )
                    }
                    // The two-event case needs only one pass, so the loop ends here.
                    break
                }
                // The last event gets its own row when its type differs from the one before it,
                // because no run closed on it. Example: types A, A, B leave B for this block.
                // Types A, B, B do not, because the run of B already closed with B's endTime.
                if (!lastManualEventActedAsCurrentEvent && (events.size > 1) &&
                    ((events[events.size - 1] as Event).eventType != (events[events.size - 2] as Event).eventType))
                {
                    val index = events.size - 1
                    val duration: Long = if (events[index].durationInSeconds == null || events[index].durationInSeconds != 0L)
                    {
                        events[index].durationInSeconds
                    }
                    else
                    {
                        // ongoing event: counted until now, or until the end of a past day
                        val endMillis = openEventEndMillis()
                        val seconds = (endMillis - events[index].startTime) / 1000
                        if (seconds < 0L) 0L else seconds
                    }
                    items.add(
                        LogDetailsItemInSeconds(
                            events[index].idEvent,
                            events[index].vehicleId,
                            events[index].eventType,
                            events[index].startTime,
                            events[index].endTime,
                            log!!.timeZone,
                            duration,
                            events[index].useWaitingTimeException,
                            events[index].textLocation,
                            events[index].note,
                            events[index].fromUnidentifiedAccount,
                            events[index].waitingCoDriverApproval
                        )
                    )
                }
            }
            else if (events.size == 1)
            { //one and only event in log
                val duration: Long
                // A zero duration is measured from the event's start to now on today's log, or to
                // the end of the log's day on a past log.
                duration = if (events[0].durationInSeconds == 0L)
                {
                    (openEventEndMillis() - events[0].startTime) / 1000
                }
                else
                {
                    // Otherwise, the event put in front counts from the start of the log's day, up
                    // to now on today's log or a full 86400 seconds on a past log.
                    if (needsDateline)
                    {
                        val currentLogDate = log!!.dateStringOrEmpty
                        val todayDateString = TimeZoneUtils.formatDate(
                            System.currentTimeMillis(),
                            "E, MMM d",
                            log!!.timeZone
                        )
                        if (currentLogDate == todayDateString)
                        {
                            (System.currentTimeMillis() -
                                TimeZoneUtils.getStartOfDay(
                                    log!!.dateValue,
                                    log!!.timeZone
                                )) / 1000
                        }
                        else
                        {
                            (24 * 60 * 60).toLong()
                        }
                    }
                    else
                    {
                        events[0].durationInSeconds
                    }
                }
                var startTime = events[0].startTime
                var endTime = events[0].endTime
                // The row for the event put in front starts at the start of the log's day. Its end
                // is 0 on today's log, the value the first pass treats as ongoing, and the end of
                // the day on a past log.
                if (needsDateline)
                {
                    startTime = TimeZoneUtils.getStartOfDay(
                        log!!.dateValue,
                        log!!.timeZone
                    )
                    endTime = if ((log!!.dateStringOrEmpty
                            == TimeZoneUtils.formatDate(
                                System.currentTimeMillis(),
                                "E, MMM d",
                                log!!.timeZone
                            ))
                    ) 0L else TimeZoneUtils.getEndOfDay(
                        log!!.dateValue, log!!.timeZone
                    )
                }
                items.add(
                    LogDetailsItemInSeconds(
                        events[0].idEvent,
                        events[0].vehicleId,
                        events[0].eventType,
                        startTime,
                        endTime,
                        log!!.timeZone,
                        duration,
                        events[0].useWaitingTimeException,
                        events[0].textLocation,
                        events[0].note,
                        events[0].fromUnidentifiedAccount,
                        events[0].waitingCoDriverApproval
                    )
                )
            }
        }
    }

    /**
     * Gives the end point for an event whose stored duration is 0, used by the grouping pass. It
     * reads log!!, so it may only run while log is set. Example: on an earlier day's log, an event
     * starting at 20:00 is measured to that day's end, about 4 hours.
     */
    private fun openEventEndMillis(): Long =
        if (log!!.dateStringOrEmpty != TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", log!!.timeZone))
            TimeZoneUtils.getEndOfDay(log!!.dateValue, log!!.timeZone)
        else System.currentTimeMillis()

    /**
     * In a co-driver session, only the co-driver preferences are reset and DispatchActivity is
     * started, so the driver's stored settings stay. Otherwise default_app_prefs is cleared except
     * for the firebase_registration_id and show_new_app_features values, which are read before the
     * clear and written back in the same edit.
     */
    fun logout()
    {
        if (prefs.getCoDriverToken()
                .length > 0 && prefs.getCoDriverUserId().length > 0 && !prefs.isDriverViewPerspective
        )
        {
            EventLogUtils.resetCoDriverPrefs(appCompatActivity)
            startActivity(Intent(appCompatActivity, DispatchActivity::class.java))
            return
        }
        // Preserve app settings
        val context: Context = appCompatActivity
        val sharedPreferences = context.getSharedPreferences(
            "default_app_prefs",
            Context.MODE_PRIVATE
        )
        val sharedPreferencesEditor = sharedPreferences.edit()
        val registrationId = sharedPreferences.getString("firebase_registration_id", "")
        val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
        // An editor applies clear() before its puts, whatever the call order, so the two values
        // put after it survive.
        sharedPreferencesEditor.clear()
        sharedPreferencesEditor.putString("firebase_registration_id", registrationId)
        sharedPreferencesEditor.putBoolean("show_new_app_features", showNewAppFeatures)
        sharedPreferencesEditor.apply()
        val intent = Intent(context, DispatchActivity::class.java)
        // CLEAR_TASK with NEW_TASK finishes every activity in the current task before
        // DispatchActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /**
     * Rebuilds in this order: clear, buildChartEntries, carry the last row's duration into later
     * logs, remove one row by type, notify the adapter, then configure and fill the chart. It runs
     * from onResume and after each exception reply, and needs binding, realmDB, userId and
     * appCompatActivity to be set.
     */
    fun refreshChart()
    {
        // Rows are cleared only when the adapter reports some.
        if ((adapter != null) && (adapter!!.count > 0))
        {
            items.clear()
            adapter!!.clear()
        }
        // The chart, its buffers and the four totals are reset only when the chart data holds at
        // least one data set.
        if ((binding!!.chartDay.data != null) && ((binding!!.chartDay.data
                as LineData).dataSetCount > 0)
        )
        {
            binding!!.chartDay.clear()
            chartEntries.clear()
            chartDataSets.clear()
            offDutySeconds = 0
            driveSeconds = 0
            sleeperSeconds = 0
            onDutySeconds = 0
        }
        try
        {
            buildChartEntries()
        } catch (e: Exception)
        {
            // a failure while building leaves the list and chart partially filled
        }
        val sizeOfItems = items.size
        val lastEventIndex = items.lastIndex
        // Falls back to 0 when log is null.
        val logDate = log?.date ?: 0L
        Log.d("LogDetails", "sizeOfItems: $sizeOfItems")
        Log.d("LogDetails", "lastEventIndex: $lastEventIndex")
        Log.d("LogDetails", "logDate: $logDate")
        // The carry-over into later logs runs only when the list has a last item. The extension goes
        // onto the last item's duration, and its start and end times stay as they are.
        if (lastEventIndex >= 0)
        {
            // lastEvent is the row object itself. Its eventType decides how far the carry-over
            // reaches.
            val lastEvent = items[lastEventIndex]
            var lastEventDuration = lastEvent.duration
            Log.d("LogDetails", "lastEvent: $lastEvent")
            Log.d("LogDetails", "lastEventDuration: $lastEventDuration")

            // Only this user's logs dated after the current one, oldest first, so the carry-over
            // walks forward one log at a time.
            val logsQuery = realmDB.where(LogBase::class.java)
            logsQuery.equalTo("userId", userId)
            logsQuery.greaterThan("date", Date(logDate))
            val nextLogs = logsQuery.findAll().sort("date", Sort.ASCENDING)

            Log.d("LogDetails", "nextLogs: $nextLogs")

            // the last item's duration continues into the next logs as long as their events have the same type
            logs@ for (nextLog in nextLogs)
            {
                Log.d(
                    "LogDetails",
                    "next log id: " + nextLog.idLog + ", next log date: " + nextLog.dateStringOrEmpty
                )
                // d_2.a0 is given realmDB, userId and the next log's id. first(null) returns null
                // when its result is empty, and that ends the carry-over.
                val nextEvents = d_2.a0(realmDB, userId, nextLog.idLog)
                val firstEventInNextLog = nextEvents.first(null) as Event? ?: break
                val lastEventType = lastEvent.eventType
                // The carry-over also ends at the first later log that starts with a different
                // type. Example: the last row is type 13 with 7200 s, the next log holds one
                // type-13 event of 10800 s, and the log after that starts with type 14. The result
                // is 18000 s.
                if (firstEventInNextLog.eventType != lastEventType)
                {
                    break
                }
                if (nextEvents.size > 1)
                {
                    Log.d(
                        "LogDetails",
                        "multiple events in log, breaking function, first event in next log: "
                            + firstEventInNextLog.eventType + ", event duration: " + firstEventInNextLog.duration + ", in seconds: " + firstEventInNextLog.durationInSeconds
                    )
                    // Within a log, durations are added until the first event of another type
                    // appears, which ends the carry-over: later logs are not added.
                    for (event in nextEvents)
                    {
                        if (event.eventType != lastEventType)
                        {
                            Log.d("LogDetails", "breaking out of loop")
                            break@logs
                        }
                        Log.d("LogDetails", "adding duration from events")
                        var eventDuration = event.durationInSeconds
                        // A zero duration is treated as ongoing and measured from the start of
                        // that event up to now.
                        if ((eventDuration != null) && (eventDuration == 0L))
                        {
                            eventDuration = (System.currentTimeMillis() - event.startTime) / 1000
                            Log.d(
                                "LogDetails", "event is in the current log and it's ongoing, "
                                    + "so take the difference between now and the time the event started: "
                                    + eventDuration + " seconds"
                            )
                        }
                        // When every event in this log matches, the outer loop goes on to the next
                        // log.
                        lastEventDuration += eventDuration
                    }
                }
                else
                {
                    Log.d(
                        "LogDetails",
                        "single event in log, going to next first event in next log: "
                            + firstEventInNextLog.eventType + ", event duration: " + firstEventInNextLog.duration + ", in seconds: " + firstEventInNextLog.durationInSeconds
                    )
                    var firstEventDuration = firstEventInNextLog.durationInSeconds
                    if ((firstEventDuration != null) && (firstEventDuration == 0L))
                    {
                        firstEventDuration = (System.currentTimeMillis() - firstEventInNextLog.startTime) / 1000
                        Log.d(
                            "LogDetails", "event is in the current log and it's ongoing, "
                                + "so take the difference between now and the time the event started: "
                                + firstEventDuration + " seconds"
                        )
                    }
                    // A log with a single matching event adds its duration, and the loop moves on
                    // to the next log.
                    lastEventDuration += firstEventDuration
                }
            }

            // The sum is written once, after the loop ends by break or by running out of logs.
            items[lastEventIndex].duration = lastEventDuration
        }

        // remove the first item of one of these event types
        val iterator = items.iterator()
        // index counts the rows passed, and -1 marks no match. Only the first matching row is
        // removed. Example: rows of types 2, 13 and 14 give index 1, so the type-13 row goes and 2
        // and 14 remain. This removal runs after the carry-over, so if it hits the last row, the
        // extended duration goes with it.
        var index = 0
        while (true)
        {
            if (!iterator.hasNext())
            {
                index = -1
                break
            }
            val eventType = iterator.next().eventType
            if (eventType == 14 || eventType == 13 || eventType == 11 || eventType == 12 || eventType == 31 || eventType == 32) break
            index++
        }
        if (index != -1)
        {
            items.removeAt(index)
        }
        if (adapter != null)
        {
            adapter!!.notifyDataSetChanged()
        }
        val context = appCompatActivity
        val chartDay = binding!!.chartDay
        // The chart only displays: no description, legend, double-tap zoom or pinch zoom.
        chartDay.description.isEnabled = false
        chartDay.setDrawGridBackground(true)
        chartDay.setDoubleTapToZoomEnabled(false)
        chartDay.setPinchZoom(false)
        // LineData computes its bounds from the data sets it is given.
        val lineData = LineData(chartDataSets)
        chartDay.setData(lineData)
        chartDay.legend.isEnabled = false
        // hasDayLabel is passed so the right-axis totals formatter knows a daylight-saving label
        // row was added to the list. The totals go in as summed above: offDutySeconds holds on duty
        // (14, 32), driveSeconds off duty (11, 31), onDutySeconds sleeper (12), sleeperSeconds driving (13).
        val totalsFormatter = TotalsFormatter(offDutySeconds, driveSeconds, onDutySeconds, sleeperSeconds, hasDayLabel)
        val leftAxisFormatter = AxisLabelFormatter(1)
        val xAxisFormatter = AxisLabelFormatter(0)
        val xAxis = chartDay.xAxis
        xAxis.textColor = Color.BLACK
        xAxis.textSize = 11.0f
        // The x-axis spans 0 to 24 with exactly 24 labels forced, the same right edge that
        // buildChartEntries uses as a segment's default end.
        xAxis.axisMaximum = 24.0f
        xAxis.axisMinimum = 0f
        xAxis.setLabelCount(24, true)
        xAxis.setDrawGridLines(true)
        xAxis.valueFormatter = xAxisFormatter
        val axisLeft = chartDay.axisLeft
        axisLeft.textColor = androidx.core.content.ContextCompat.getColor(context, 2131099685)
        axisLeft.textSize = 11.5f
        // Both y-axes span 0 to 5. Granularity is enabled, so labels are never placed closer
        // together than the axis granularity.
        axisLeft.axisMaximum = 5.0f
        axisLeft.axisMinimum = 0f
        axisLeft.setDrawGridLines(true)
        axisLeft.setDrawAxisLine(true)
        axisLeft.setGranularityEnabled(true)
        axisLeft.valueFormatter = leftAxisFormatter
        val axisRight = chartDay.axisRight
        axisRight.textColor = androidx.core.content.ContextCompat.getColor(context, 2131099685)
        axisRight.textSize = 11.5f
        axisRight.axisMaximum = 5.0f
        axisRight.axisMinimum = 0f
        axisRight.setDrawGridLines(true)
        axisRight.setDrawAxisLine(true)
        axisRight.setGranularityEnabled(true)
        // The right axis gets its labels from the totals formatter built above. That formatter
        // received the totals as values, so its labels change only on the next refreshChart.
        axisRight.valueFormatter = totalsFormatter
    }

    /**
     * When d_2.L(appCompatActivity) returns true, shows a progress dialog and posts a
     * SetShortHaulExceptionBody with token, user id, log id and the current shortHaulActive.
     * Otherwise d_2.z0 receives the network-unavailable message and nothing is posted. It reads
     * log!!, so it throws when no log was loaded.
     */
    fun sendShortHaulUpdate()
    {
        if (d_2.L(appCompatActivity))
        {
            val builder = AlertDialog.Builder(appCompatActivity)
            val view = View.inflate(appCompatActivity, R.layout.progress_sending, null)
            builder.setView(view)
            builder.setCancelable(false)
            // Kept in dialog so that the reply handler can dismiss it. Because setCancelable is
            // false, back press does not close it.
            dialog = builder.create()
            dialog!!.show()
            if (prefs.getCoDriverToken()
                    .length > 0 && prefs.getCoDriverUserId().length > 0 && !prefs.isDriverViewPerspective
            )
            {
                // The FlaggedErrorEvent handler in this class is the one that applies the
                // short-haul result.
                EventBus.getDefault().post(
                    SetShortHaulExceptionBody(
                        prefs.getCoDriverToken(),
                        prefs.getCoDriverUserId(),
                        log!!.idLog,
                        shortHaulActive
                    )
                )
            }
            else
            {
                EventBus.getDefault().post(
                    SetShortHaulExceptionBody(
                        prefs.getDriverToken(),
                        prefs.getDriverUserId(),
                        log!!.idLog,
                        shortHaulActive
                    )
                )
            }
        }
        else
        {
            d_2.z0(appCompatActivity, getString(R.string.error_network_not_available))
        }
    }

    /**
     * Follows the same steps as sendShortHaulUpdate, but posts a SetAdverseDrivingExceptionBody
     * carrying adverseDrivingActive. The FlaggedResultEvent handler applies the result.
     */
    fun sendAdverseDrivingUpdate()
    {
        if (d_2.L(appCompatActivity))
        {
            val builder = AlertDialog.Builder(appCompatActivity)
            val view = View.inflate(appCompatActivity, R.layout.progress_sending, null)
            builder.setView(view)
            builder.setCancelable(false)
            dialog = builder.create()
            dialog!!.show()
            if (prefs.getCoDriverToken()
                    .length > 0 && prefs.getCoDriverUserId().length > 0 && !prefs.isDriverViewPerspective
            )
            {
                EventBus.getDefault().post(
                    SetAdverseDrivingExceptionBody(
                        prefs.getCoDriverToken(),
                        prefs.getCoDriverUserId(),
                        log!!.idLog,
                        adverseDrivingActive
                    )
                )
            }
            else
            {
                EventBus.getDefault().post(
                    SetAdverseDrivingExceptionBody(
                        prefs.getDriverToken(),
                        prefs.getDriverUserId(),
                        log!!.idLog,
                        adverseDrivingActive
                    )
                )
            }
        }
        else
        {
            d_2.z0(appCompatActivity, getString(R.string.error_network_not_available))
        }
    }

    /**
     * Applies a short-haul reply. Success requires a non-null result with isSuccess and a log that
     * is still valid in Realm. The event's flag is then written to the log, and the layout, menu
     * items and preferences follow it. Any other case shows a toast, and status 401 or 404 with
     * error 1 also logs out. Both outcomes end by passing the user's logs to c_2.d and rebuilding.
     */
    @org.greenrobot.eventbus.Subscribe
    fun onEvent(event: FlaggedErrorEvent)
    {
        dialog?.takeIf { it.isShowing }?.dismiss()

        // After onPause, realmDB is closed and Realm rejects calls on a closed instance, so the
        // handler stops here. The dismiss above still runs, and the rebuild at the end is skipped.
        if (realmDB.isClosed) return
        val errorResult = event.errorResult
        if ((errorResult != null) && errorResult.isSuccess && (log != null) && io.realm.RealmObject.isValid(log))
        {
            shortHaulActive = event.flag
            // Realm objects can be changed only inside a write transaction, so the flag is set
            // between begin and commit.
            realmDB.beginTransaction()
            log!!.isUseShortHaulException = shortHaulActive
            realmDB.commitTransaction()
            if (shortHaulActive)
            {
                binding!!.shortHaulLayout.visibility = View.VISIBLE
                if (enableShortHaulItem != null) enableShortHaulItem!!.isVisible = false
                if (disableShortHaulItem != null) disableShortHaulItem!!.isVisible = true
                if (prefs.getCoDriverToken().length > 0 && prefs.getCoDriverUserId()
                        .length > 0 && !prefs.isDriverViewPerspective
                )
                {
                    // putLong takes the value first and the key second. Storing logId marks this
                    // log as the one using short haul, and onCreateOptionsMenu then hides both
                    // short-haul items on other logs where it is not active. Example: with 512
                    // stored, viewing log 600 with short haul off shows neither item.
                    prefs.putLong(
                        logId,
                        "co_driver_short_haul_exc_used_in_log"
                    )
                    // The today flag is written only when this log's date string equals
                    // TimeZoneUtils.getDayLabel(0, timeZone). On any other log, only the id is
                    // stored.
                    if (log!!.dateStringOrEmpty == TimeZoneUtils.getDayLabel(
                            0, log!!.timeZone
                        )
                    )
                    {
                        prefs.putBoolean(
                            "co_driver_log_use_short_haul_exception",
                            true
                        )
                    }
                }
                else
                {
                    prefs.putLong(
                        logId,
                        "driver_short_haul_exc_used_in_log"
                    )
                    if (log!!.dateStringOrEmpty == TimeZoneUtils.getDayLabel(
                            0, log!!.timeZone
                        )
                    )
                    {
                        prefs.putBoolean(
                            "driver_log_use_short_haul_exception",
                            true
                        )
                    }
                }
            }
            else
            {
                binding!!.shortHaulLayout.visibility = View.GONE
                if (enableShortHaulItem != null) enableShortHaulItem!!.isVisible = true
                if (disableShortHaulItem != null) disableShortHaulItem!!.isVisible = false
                if (prefs.getCoDriverToken().length > 0 && prefs.getCoDriverUserId()
                        .length > 0 && !prefs.isDriverViewPerspective
                )
                {
                    // Turning the exception off stores 0, which lets any log that enables short
                    // haul show its items again.
                    prefs.putLong(
                        0,
                        "co_driver_short_haul_exc_used_in_log"
                    )
                    if (log!!.dateStringOrEmpty == TimeZoneUtils.getDayLabel(
                            0, log!!.timeZone
                        )
                    )
                    {
                        prefs.putBoolean(
                            "co_driver_log_use_short_haul_exception",
                            false
                        )
                    }
                }
                else
                {
                    prefs.putLong(
                        0,
                        "driver_short_haul_exc_used_in_log"
                    )
                    if (log!!.dateStringOrEmpty == TimeZoneUtils.getDayLabel(
                            0, log!!.timeZone
                        )
                    )
                    {
                        prefs.putBoolean(
                            "driver_log_use_short_haul_exception",
                            false
                        )
                    }
                }
            }
        }
        else
        {
            // Error 1 together with status 401 or 404 logs out after the toast. Error -1 gets the
            // save-failure message. Everything else, including a missing result, gets the
            // server-error message.
            val error = 1
            if (errorResult != null)
            {
                if ((errorResult.statusCode == 401) && (errorResult.error == error))
                {
                    // unauthorized
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_user_unauthorized),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                    // logout starts DispatchActivity, but the code after this if-else still runs,
                    // querying logs and calling refreshChart.
                    logout()
                }
                else if ((errorResult.statusCode == 404) && (errorResult.error == error))
                {
                    // user id not found
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_user_id_not_found),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                    logout()
                }
                else if (errorResult.error == -1)
                {
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_fail_to_save_data),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
                else
                {
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_server_error),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
            }
            else
            {
                // no result
                Toast.makeText(
                    appCompatActivity,
                    getString(R.string.error_server_error),
                    Toast.LENGTH_LONG
                ).apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
            }
        }

        // Runs after success and failure alike: all of this user's logs, oldest first, go to c_2.d
        // with realmDB, then refreshChart rebuilds the list and the chart.
        val routeInfoQuery = realmDB.where(LogBase::class.java)
        routeInfoQuery.equalTo("userId", userId)
        val routeInfo = routeInfoQuery.findAll().sort("date", Sort.ASCENDING)
        c_2.d(appCompatActivity, realmDB, routeInfo)
        refreshChart()
    }

    /**
     * Applies an adverse-driving reply with the same success test, toasts and logout rules as the
     * short-haul handler. It changes only the adverse layout and menu items and writes no
     * preferences.
     */
    @org.greenrobot.eventbus.Subscribe
    fun onEvent(event: FlaggedResultEvent)
    {
        dialog?.takeIf { it.isShowing }?.dismiss()

        if (realmDB.isClosed) return
        val errorResult = event.errorResult
        if ((errorResult != null) && errorResult.isSuccess && (log != null) && io.realm.RealmObject.isValid(log))
        {
            adverseDrivingActive = event.flag
            realmDB.beginTransaction()
            log!!.isUseAdverseDrivingException = adverseDrivingActive
            realmDB.commitTransaction()
            if (adverseDrivingActive)
            {
                binding!!.adverseLayout.visibility = View.VISIBLE
                // The menu items are null until onCreateOptionsMenu has run, which is why they are
                // checked before use.
                if (enableAdverseItem != null) enableAdverseItem!!.isVisible = false
                if (disableAdverseItem != null) disableAdverseItem!!.isVisible = true
            }
            else
            {
                binding!!.adverseLayout.visibility = View.GONE
                if (enableAdverseItem != null) enableAdverseItem!!.isVisible = true
                if (disableAdverseItem != null) disableAdverseItem!!.isVisible = false
            }
        }
        else
        {
            val error = 1
            if (errorResult != null)
            {
                if ((errorResult.statusCode == 401) && (errorResult.error == error))
                {
                    // unauthorized
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_user_unauthorized),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                    logout()
                }
                else if ((errorResult.statusCode == 404) && (errorResult.error == error))
                {
                    // user id not found
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_user_id_not_found),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                    logout()
                }
                else if (errorResult.error == -1)
                {
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_fail_to_save_data),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
                else
                {
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.error_server_error),
                        Toast.LENGTH_LONG
                    ).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
                }
            }
            else
            {
                // no result
                Toast.makeText(
                    appCompatActivity,
                    getString(R.string.error_server_error),
                    Toast.LENGTH_LONG
                ).apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
            }
        }

        val routeInfoQuery = realmDB.where(LogBase::class.java)
        routeInfoQuery.equalTo("userId", userId)
        val routeInfo = routeInfoQuery.findAll().sort("date", Sort.ASCENDING)
        c_2.d(appCompatActivity, realmDB, routeInfo)
        refreshChart()
    }

    /**
     * The host must be an AppCompatActivity, because the cast throws ClassCastException otherwise.
     * setHasOptionsMenu(true) makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected on this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        val fragmentActivity = activity as AppCompatActivity
        appCompatActivity = fragmentActivity
        prefs = DriverSettingsStore(fragmentActivity)
        setHasOptionsMenu(true)
    }

    /**
     * Sets the visibility of the four items from the log and from preferences. The short-haul
     * items show only if log is valid, the log enables the exception, and the stored id is 0,
     * equals logId or short haul is active. In that case exactly one of enable or disable shows.
     * The adverse items depend only on the stored enabled flag and adverseDrivingActive.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        inflater.inflate(R.menu.log_details, menu)
        enableShortHaulItem = menu.findItem(R.id.change_short_haul_use)
        disableShortHaulItem = menu.findItem(R.id.turn_off_short_haul_use)
        enableAdverseItem = menu.findItem(R.id.enable_adverse)
        disableAdverseItem = menu.findItem(R.id.disable_adverse)
        // The stored short-haul log id is read directly from prefs.store as SharedPreferences and
        // is 0 when unset. The key follows the co-driver test described in onResume.
        val shortHaulId: Long = if (prefs.getCoDriverToken()
                .length > 0 && prefs.getCoDriverUserId().length > 0 && !prefs.isDriverViewPerspective
        )
        {
            (prefs.store as SharedPreferences).getLong(
                "co_driver_short_haul_exc_used_in_log",
                0L
            )
        }
        else
        {
            (prefs.store as SharedPreferences).getLong(
                "driver_short_haul_exc_used_in_log",
                0L
            )
        }
        if ((log != null) && io.realm.RealmObject.isValid(log) && log!!.isShortHaulExceptionEnabled &&
            ((shortHaulId == 0L) || (shortHaulId == logId) || shortHaulActive))
        {
            if (shortHaulActive)
            {
                // These !! uses throw NullPointerException if the menu resource lacks these ids.
                enableShortHaulItem!!.isVisible = false
                disableShortHaulItem!!.isVisible = true
            }
            else
            {
                enableShortHaulItem!!.isVisible = true
                disableShortHaulItem!!.isVisible = false
            }
        }
        else
        {
            enableShortHaulItem!!.isVisible = false
            disableShortHaulItem!!.isVisible = false
        }
        // The adverse items do not depend on log. A missing key reads as true, so the items show
        // by default.
        val driverAdverseDrivingExceptionEnabled = if ((prefs.getCoDriverToken().length > 0) && (prefs.getCoDriverUserId().length > 0) && !prefs.isDriverViewPerspective) (prefs.store as SharedPreferences).getBoolean("co_driver_adverse_driving_exception_enabled", true) else (prefs.store as SharedPreferences).getBoolean(
            "driver_adverse_driving_exception_enabled", true
        )
        if (driverAdverseDrivingExceptionEnabled)
        {
            if (adverseDrivingActive)
            {
                enableAdverseItem!!.isVisible = false
                disableAdverseItem!!.isVisible = true
            }
            else
            {
                enableAdverseItem!!.isVisible = true
                disableAdverseItem!!.isVisible = false
            }
        }
        else
        {
            enableAdverseItem!!.isVisible = false
            disableAdverseItem!!.isVisible = false
        }
    }
}
