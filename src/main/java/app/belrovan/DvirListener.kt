package app.belrovan

/**
 * Implemented by NewOrEditDVIRActivity, the host of the defects tab (DefectsFragment), which
 * hands it the chosen defects as three parallel lists: types, names and comments.
 */
interface DvirListener {
    fun setTrailerDefects(types: ArrayList<*>?, names: ArrayList<*>?, comments: ArrayList<*>?)

    fun setVehicleDefects(types: ArrayList<*>?, names: ArrayList<*>?, comments: ArrayList<*>?)
}
