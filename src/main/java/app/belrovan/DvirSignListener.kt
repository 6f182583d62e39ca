package app.belrovan

/**
 * Implemented by NewOrEditDVIRActivity, the host of the signatures tab (DvirSignFragment).
 * The fragment casts its activity to this when it attaches, then writes its values into it.
 */
interface DvirSignListener
