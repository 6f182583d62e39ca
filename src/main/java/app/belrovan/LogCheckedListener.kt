/*
 * Keeps LogsFragment's set of checked log ids in step with one checkbox. Checking adds logId,
 * presses the settings row and shows the menu item. Unchecking reverses these, but hides the menu
 * only once no ids remain.
 */
package app.belrovan

import android.widget.CompoundButton

class LogCheckedListener(val fragment: LogsFragment, val logId: Long) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        fragment.checkedLogIds.let { ids ->
            val id = logId
            if (isChecked) {
                // The binding!! throws if the fragment's view binding has already been cleared.
                fragment.binding!!.let { logsContainer ->
                    logsContainer.logSettingsRow.run {
                        isPressed = true
                        isClickable = false
                    }
                }
                fragment.menuItem?.let { menu ->
                    menu.isVisible = true
                }
                ids.add(id)
            } else {
                fragment.binding!!.let { logsContainer ->
                    logsContainer.logSettingsRow.run {
                        isPressed = false
                        isClickable = true
                    }
                }
                ids.remove(id)
                // With other logs still checked the menu stays; ids {5, 7} minus 7 leaves {5}, so
                // it is not hidden.
                if (ids.isEmpty()) {
                    fragment.menuItem?.let { menu ->
                        menu.isVisible = false
                    }
                }
            }
        }
    }
}
