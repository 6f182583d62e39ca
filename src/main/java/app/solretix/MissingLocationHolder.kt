package app.solretix

import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ClickHandler
import app.rows.ItemRowBinding

/**
 * A missing location row of LogAdapter (missing_locations). Tapping the row opens the location
 * dialog for the item at this holder's position (ClickHandler kind 7).
 */
class MissingLocationHolder(adapter: LogAdapter, val binding: ItemRowBinding) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.setOnClickListener(ClickHandler(adapter, 7, this))
    }
}
