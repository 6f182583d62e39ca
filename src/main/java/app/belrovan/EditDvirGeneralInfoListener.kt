package app.belrovan

/**
 * Implemented by NewOrEditDVIRActivity, the host of the general tab (NewOrEditDVIRGeneralFragment).
 * The fragment casts its activity to this when it attaches, then writes its values into it.
 */
interface EditDvirGeneralInfoListener
