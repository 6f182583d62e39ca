package app.belrovan

import android.widget.CompoundButton
import com.google.android.material.chip.Chip

/**
 * With id 0, target is a CreateAccountGeneralFragment whose save item follows the checked state.
 * Any other id treats target as a Chip.
 */
class CheckChangeListener(private val id: Int, private val target: Any) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    when (id) {
      0 -> (target as CreateAccountGeneralFragment).saveMenuItem?.setVisible(isChecked)
      else -> {
        // Material's own chip-group handling (library role; no app caller passes a Chip): it needs
        // CheckableGroup and the chip's internal listener, which Material 1.2.1 doesn't have.
        /*
        val chip = target as Chip
        val req = chip.onCheckedChangeListenerInternal
        if (req != null) {
          val group = (req as TaskDispatcher).target as ProxyState
          // A checked chip attaches to the group and an unchecked one detaches. The group
          // refreshes only when that call returns true.
          if ((if (isChecked) group.attach(chip)
            else group.detach(chip, group.mode)
              )
          ) {
            group.refresh()
          }
        }
        // The chip's own listener runs after the group update in every case.
        chip.onCheckedChangeListener?.onCheckedChanged(buttonView, isChecked)
        */
      }
    }
  }
}
