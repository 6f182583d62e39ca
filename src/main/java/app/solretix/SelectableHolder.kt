package app.solretix

import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemDefectBinding

/**
 * A defect row of CheckableItemAdapter (item_defect): a checkbox, the defect name, an optional
 * note and a comment field shown while the row is checked.
 */
class SelectableHolder(val binding: ItemDefectBinding) : RecyclerView.ViewHolder(binding.root)
