/*
 * Filters data for one of two kinds of adapter, chosen by which constructor built the filter. With
 * a VehiclesArrayAdapter, performFiltering matches the constraint case-insensitively against every
 * original item's plate number or company number, and publishResults stores the matches back into
 * that adapter and refreshes it. Without one, the caller must set target to a CursorAdapter;
 * performFiltering runs that adapter's background query and publishResults swaps in the resulting
 * cursor. Android's Filter calls performFiltering on a worker thread and publishResults on the UI
 * thread, so both read the same mode and target.
 */
package app.solretix

import android.database.Cursor
import android.util.Log
import android.view.View
import android.widget.Filter
import androidx.cursoradapter.widget.CursorAdapter as SuggestionsAdapter
import model.VehicleItem
import java.util.Locale

// mode 0 filters a VehiclesArrayAdapter, mode 1 runs search suggestion queries
class VehicleFilter : Filter {
    /**
     * Without an adapter the filter runs in suggestion mode, and target must be set to a
     * SuggestionsAdapter (a CursorAdapter) before the first call.
     */
    constructor() : super() {
        mode = 1
    }
    /**
     * Builds the filter in list mode, where it reads and writes the given adapter.
     */
    constructor(adapter: VehiclesArrayAdapter) : super() {
        mode = 0
        target = adapter
    }

    /**
     * Fixed at construction and checked by every override to pick its branch; any value other than
     * 0 takes the suggestion path.
     */
    val mode: Int
    var target: Any? = null

    override fun convertResultToString(res: Any?): CharSequence {
        // Suggestion mode takes its text from the adapter. Other modes fall back to the default
        // Filter conversion.
        when (mode) {
            1 -> return (target as SuggestionsAdapter).convertToString(res as Cursor?)
        }
        return super.convertResultToString(res)
    }

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        when (mode) {
            0 -> {
                val oReturn = FilterResults()
                val adapter = target as VehiclesArrayAdapter
                // A null or empty constraint skips matching and returns the full original list.
                if (constraint != null && constraint.length > 0) {
                    val filteredItems = ArrayList<VehicleItem>()
                    for (item in adapter.itemsOriginal) {
                        // Each item is kept if either field contains the constraint, ignoring
                        // case; for example, "ab" matches the plate "XAB-12" even when the company
                        // number does not match.
                        if (item.plateNumber.lowercase(Locale.getDefault()).contains(
                                constraint.toString().lowercase(Locale.getDefault())
                            ) ||
                            item.vehicleCompanyNo.lowercase(Locale.getDefault()).contains(
                                constraint.toString().lowercase(Locale.getDefault())
                            )
                        ) {
                            filteredItems.add(item)
                        }
                    }
                    oReturn.count = filteredItems.size
                    oReturn.values = filteredItems
                } else {
                    // Hands back the adapter's own original list object, so publishing it makes
                    // the filtered list and the original the same list.
                    oReturn.count = adapter.itemsOriginal.size
                    oReturn.values = adapter.itemsOriginal
                }
                return oReturn
            }
            else -> {
                val adapter = target as SuggestionsAdapter
                // A null constraint is sent to the query as an empty string.
                val query = (constraint ?: "").toString()

                var cursor: Cursor? = null
                // The adapter's own query decides when to run (the search suggestions adapter runs
                // it only while its SearchView and window are visible, else gives no cursor).
                run {
                    try {
                        cursor = adapter.runQueryOnBackgroundThread(query)
                        // Reading count inside the try means an exception raised while the cursor
                        // is evaluated is caught here.
                        cursor?.count
                    } catch (e: RuntimeException) {
                        Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e)
                        // Closes any cursor obtained before the failure, then reports no results.
                        cursor?.close()
                        cursor = null
                    }
                }

                val results = FilterResults()
                // With no cursor, the result is a count of 0 and null values, which publishResults
                // treats as nothing to swap.
                if (cursor != null) {
                    results.count = cursor!!.count
                    results.values = cursor
                } else {
                    results.count = 0
                    results.values = null
                }
                return results
            }
        }
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        when (mode) {
            0 -> {
                // Null results leave the adapter's current list untouched.
                if (results != null) {
                    val filteredItems: ArrayList<VehicleItem> = results.values as ArrayList<VehicleItem>
                    val adapter = target as VehiclesArrayAdapter
                    adapter.filteredItems = filteredItems
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {
                val adapter = target as SuggestionsAdapter
                val oldCursor = adapter.cursor
                val values = results!!.values
                // A null cursor keeps the current suggestions, and the cursor already in the
                // adapter is not swapped in again.
                if (values != null && values !== oldCursor) {
                    adapter.changeCursor(values as Cursor)
                }
            }
        }
    }
}
