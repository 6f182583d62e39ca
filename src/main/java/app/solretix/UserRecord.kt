package app.solretix

import androidx.recyclerview.widget.RecyclerView
import app.rows.ItemRowBinding

/**
 * A maintenance message row of LogAdapter (upcoming_reminder).
 */
class UserRecord(val binding: ItemRowBinding) : RecyclerView.ViewHolder(binding.root)
