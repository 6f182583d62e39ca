package app.belrovan

import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * With id 0, target is a CreateAccountGeneralFragment whose save item follows the checked state.
 * Any other id treats target as a Chip.
 */
class CheckChangeListener(private val id: Int, private val target: Any) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    when (id) {
      0 -> (target as CreateAccountGeneralFragment).saveMenuItem?.setVisible(isChecked)
      else -> {
        // Material's own chip handling (library role; no caller in the app passes a Chip): the
        // chip's internal group listener and CheckableGroup are not public, so the group update is
        // made through ChipGroup's public check/clearCheck.
        val chip = target as Chip
        val group = chip.parent as? ChipGroup
        if (group != null) {
          // A checked chip becomes the group's checked chip; unchecking it clears the group.
          if (isChecked) group.check(chip.id)
          else if (group.checkedChipId == chip.id) group.clearCheck()
        }
      }
    }
  }
}
