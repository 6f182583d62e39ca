package app.listeners

/**
 * Host of CheckableItemAdapter (VehicleDefectsActivity, TrailerDefectsActivity), told which defect
 * rows are checked and their comments, by row position.
 */
interface DefectSelectionListener {
    fun onItemChecked(position: Int)

    fun onItemUnchecked(position: Int)

    fun onCommentChanged(position: Int, comment: String)
}
