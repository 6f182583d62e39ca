package app.host

/**
 * Host of LogEntryAdapter's rows (MalfunctionsActivity, DataDiagnosticActivity): a row's info
 * link reports its position (ClickHandler's LogEntryAdapter branch).
 */
interface DvirRowClickListener {
    fun onItemRemoved(position: Int)
}
