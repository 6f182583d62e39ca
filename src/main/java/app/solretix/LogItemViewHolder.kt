package app.solretix

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * The views of one log details row, looked up once per inflated view. A layout without one of the
 * ids leaves that field null.
 */
class LogItemViewHolder {
    var statusButton: Button? = null
    var timeText: TextView? = null
    var durationText: TextView? = null
    var locationText: TextView? = null
    var locationIcon: ImageView? = null
    var editIcon: ImageView? = null
    var approvalIcon: ImageView? = null
    var violationIcon: ImageView? = null
    var noteText: TextView? = null
    var noteIcon: ImageView? = null
    var messageText: TextView? = null
    var secondsLabel: TextView? = null
}
