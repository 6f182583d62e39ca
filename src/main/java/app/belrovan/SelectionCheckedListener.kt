/*
 * Ties a checkbox to one of two selection sets, chosen by mode. Mode 0 tracks a TripEvent's
 * startTime in LogsFragment's checked ids, pressing the row and toggling the menu item. Any other
 * mode adds or removes a ParcelableItem in LogEntryAdapter's selection list and marks the holder's
 * header as selected.
 */
package app.belrovan

import android.widget.CompoundButton
import android.widget.RelativeLayout
import app.solretix.ItemRemovalHolder
import app.solretix.LogEntryAdapter
import model.TripEvent
import model.ParcelableItem

/**
 * The meaning of first, second and third depends on mode; a mismatch throws ClassCastException on
 * the first change.
 */
class SelectionCheckedListener(val first: Any, val second: Any, val third: Any, val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val layout = first as RelativeLayout
                val fragment = second as LogsFragment
                val ids = fragment.checkedLogIds
                val event = third as TripEvent
                // The event's startTime acts as its id in checkedLogIds.
                val id = event.startTime

                if (isChecked) {
                    layout.run {
                        isPressed = true
                        isClickable = false
                    }
                    fragment.menuItem?.let { menu ->
                        menu.isVisible = true
                    }
                    ids.add(id)
                } else {
                    layout.run {
                        isPressed = false
                        isClickable = true
                    }
                    // Removal and the menu check run only when ids is non-empty, so unchecking
                    // with nothing stored just resets the row.
                    if (ids.size > 0) {
                        ids.remove(id)
                        if (ids.isEmpty()) {
                            fragment.menuItem?.let { menu ->
                                menu.isVisible = false
                            }
                        }
                    }
                }
            }
            else -> {
                val holder = first as ItemRemovalHolder
                val adapter = second as LogEntryAdapter
                val item = third as ParcelableItem
                val list: ArrayList<ParcelableItem> = adapter.selectionList
                if (isChecked) {
                    holder.binding.headerView.run {
                        isSelected = true
                    }
                    // The list is an ArrayList, so checking the same item twice stores it twice,
                    // and one uncheck removes only the first copy.
                    list.add(item)
                } else {
                    holder.binding.headerView.run {
                        isSelected = false
                    }
                    if (list.contains(item)) {
                        list.remove(item)
                    }
                }
            }
        }

    }
}
