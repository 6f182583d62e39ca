/*
 * Shows fuel costs gathered on each resume from the default Realm (StoredItem, newest dateTime
 * first) and from d_2.E for the host activity, the latter marked true and given their index. The
 * refresh menu item and the floating button both post a FuelCostsRequestEvent carrying pageSize
 * and pageLimit on the default EventBus. onEvent receives the GetFuelCostsFinishedEvent, puts its
 * costs at the top of the list and advances the paging values. appCompatActivity is set in
 * onCreate and binding lives only from onCreateView to onDestroyView, so the other callbacks
 * depend on both.
 */
package app.belrovan

import androidx.fragment.app.Fragment as BaseFragment
import io.realm.Sort
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.AddOrEditFuelCostsActivity
import com.bumptech.glide.d_2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.realm.Realm
import app.binding.CardHeaderBinding
import app.solretix.ItemArrayAdapter
import app.event.StoredItem
import app.event2.FuelCostsRequestEvent
import app.event2.GetFuelCostsFinishedEvent
import model.TripSample
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FuelCostsFragment : BaseFragment() {

    /**
     * Backing list for the adapter built in onViewCreated; each method that changes it then calls
     * notifyDataSetChanged so the ListView shows the change.
     */
    val fuelCosts: ArrayList<TripSample> = ArrayList<TripSample>()
    lateinit var appCompatActivity: AppCompatActivity
    /**
     * pageSize and pageLimit are the two values sent with each request; only a successful response
     * in onEvent changes them, so a failed request is sent again with the same values.
     */
    var pageSize = 10
    var pageLimit = 0
    private var binding: CardHeaderBinding? = null
    var adapter: ItemArrayAdapter? = null
    /**
     * Refresh posts the same request as the floating button; add opens the edit activity with no
     * extras; any other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_refresh) {
            val userActionEvent = FuelCostsRequestEvent(pageSize, pageLimit)
            EventBus.getDefault().post(userActionEvent)
            return true
        }
        if (item.itemId == R.id.action_add) {
            startActivity(Intent(appCompatActivity, AddOrEditFuelCostsActivity::class.java))
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt from scratch on each resume, so server entries added by onEvent are
        // dropped until the next response, while pageSize and pageLimit are not reset here.
        fuelCosts.clear()
        var realm = Realm.getDefaultInstance()
        var results = realm.where(StoredItem::class.java).findAll()
            .sort("dateTime", Sort.DESCENDING);
        if (results.size > 0) {
            for (i in 0 until results.size) {
                if (results[i] != null) {
                    fuelCosts.add(
                        TripSample(
                            results[i]!!.startTime,
                            results[i]!!.sortOrder,
                            results[i]!!.weight,
                            results[i]!!.rating,
                            results[i]!!.state ?: "",
                            false,
                            0
                        )
                    )
                }
            }

        }

        realm.close()

        // Fuel costs that were saved locally but not yet sent
        if (d_2.E(appCompatActivity) != null) {
            var hostActivity = activity as AppCompatActivity
            var fuelCostModel = d_2.E(hostActivity)
            if (fuelCostModel!!.size > 0 && activity != null) {
                for (i in 0 until d_2.E(appCompatActivity)!!.size) {
                    fuelCosts.add(
                        TripSample(
                            d_2.E(appCompatActivity)!![i].idFuelCost,
                            d_2.E(appCompatActivity)!![i].dateTime,
                            d_2.E(appCompatActivity)!![i].price,
                            d_2.E(appCompatActivity)!![i].quantity,
                            d_2.E(appCompatActivity)!![i].state!!,
                            true,
                            i
                        )
                    )

                }
            }
        }

        // The caption shows only when neither source gave an entry; binding!! requires the view to
        // exist when onResume runs.
        if (fuelCosts.isEmpty()) {
            binding!!.captionView.setVisibility(View.VISIBLE);
        } else {
            binding!!.captionView.setVisibility(View.GONE);
        }
        adapter?.notifyDataSetChanged()
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are looked up one by one and missingId always holds the id of the last lookup, so
        // when a lookup fails the exception names the view that was not found. The root must be a
        // CoordinatorLayout or the cast throws.
        var view: View = inflater.inflate(R.layout.card_header, container, false)
        var missingId = R.id.title_rightImageView
        val iconView = d_2.s(view, missingId) as FloatingActionButton?
        if (iconView != null) {
            missingId = R.id.listView0
            val dividerView = d_2.s(view, missingId) as ListView?
            if (dividerView != null) {
                missingId = R.id.title_textView
                val captionView = d_2.s(view, missingId) as TextView?
                if (captionView != null) {
                    val rootView = view as CoordinatorLayout
                    binding = CardHeaderBinding(rootView, iconView, dividerView, captionView)
                    return rootView
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view; any binding!! use before the next
        // onCreateView would throw.
        binding = null
    }

    @Override
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        adapter = ItemArrayAdapter(appCompatActivity, fuelCosts, 0)

        (binding!!.dividerView as ListView).adapter = adapter

        binding!!.iconView.setOnClickListener({
            val userActionEvent = FuelCostsRequestEvent(pageSize, pageLimit)
            EventBus.getDefault().post(userActionEvent)
        });

    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means responses that arrive while the
        // fragment is stopped never reach onEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onEvent(event: GetFuelCostsFinishedEvent) {
        // No thread mode is given, so EventBus calls this on the posting thread. Only a result
        // whose isSuccess is true fills the list; a null result with a null errorResult falls
        // through to the last branch.
        if (event.result != null && event.result.isSuccess()) {
            var getFuelCostsList = event.result
            // Walking backwards and inserting each cost at index 0 keeps the response order at the
            // top: for costs A, B, C the list becomes C, then B C, then A B C ahead of older
            // entries.
            for (i in getFuelCostsList.fuelCosts.size - 1 downTo 0) {
                // A cost the log sync already stored is listed once, from the store.
                if (fuelCosts.any { !it.active && it.startTime == getFuelCostsList.fuelCosts[i].idFuelCost }) continue
                fuelCosts.add(
                    0, TripSample(
                        getFuelCostsList.fuelCosts[i].idFuelCost,
                        getFuelCostsList.fuelCosts[i].dateTime,
                        getFuelCostsList.fuelCosts[i].price,
                        getFuelCostsList.fuelCosts[i].quantity,
                        getFuelCostsList.fuelCosts[i].state!!,
                        false,
                        0
                    )
                )
            }
            // pageLimit grows by the old pageSize before pageSize grows: starting from 10 and 0,
            // the next request uses 20 and 10, then 30 and 30.
            pageLimit += pageSize
            pageSize += 10
            adapter?.notifyDataSetChanged()
        } else if (event.errorResult != null && event.errorResult.statusCode == 401 && event.errorResult.error == 1) {
            // 401 and 404 with error code 1 both show a message and call d_2.N; only the message
            // text differs.
            d_2.z0(appCompatActivity, getString(R.string.error_user_unauthorized))
            d_2.N(appCompatActivity)
        } else if (event.errorResult != null && event.errorResult.statusCode == 404 && event.errorResult.error == 1) {
            d_2.z0(appCompatActivity, getString(R.string.error_user_id_not_found))
            d_2.N(appCompatActivity)
        } else if (event.errorResult != null && (event.errorResult.error == -1)) {
            val toast =
                Toast.makeText(appCompatActivity, getString(R.string.error_fail_to_load_data), Toast.LENGTH_LONG);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()


        } else {

            val toast =
                Toast.makeText(appCompatActivity, getString(R.string.error_server_error), Toast.LENGTH_LONG);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The cast throws if the host is not an AppCompatActivity; every later use of
        // appCompatActivity depends on this running first.
        appCompatActivity = activity as AppCompatActivity

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_refresh, menu)
    }
}
