package app.solretix

import androidx.recyclerview.widget.RecyclerView
import app.binding.DetailScreenBinding
import app.dialogs.ClickHandler

/**
 * A row of LogEntryAdapter (detail_screen_row). Tapping the row hands its position to the
 * adapter's listener (ClickHandler's LogEntryAdapter branch).
 */
class ItemRemovalHolder(adapter: LogEntryAdapter, val binding: DetailScreenBinding) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.setOnClickListener(ClickHandler(adapter, 8, this))
    }
}
