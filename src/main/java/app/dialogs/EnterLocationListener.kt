package app.dialogs

/**
 * Host of MissingLocationDialogFragment, told how entering a missing location ended.
 */
interface EnterLocationListener {
    // The location could not be saved.
    fun onLocationSaveFailed()

    // The location of the row at position was saved and the dialog closed.
    fun onLocationDialogClosed(position: Int)
}
