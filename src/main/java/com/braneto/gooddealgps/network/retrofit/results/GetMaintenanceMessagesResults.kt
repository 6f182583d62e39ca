/*
 * Wraps the list that Gson reads from the "maintenanceMsg" key, alongside the values passed to
 * BaseResults. The list property is nullable.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as b

import com.braneto.gooddealgps.network.retrofit.model.MaintenanceMessagesModel

class GetMaintenanceMessagesResults(
    success: Boolean,
    code: Int,
    errorMsg: String,

    @b("maintenanceMsg")
    val maintenanceMsg: List<MaintenanceMessagesModel>?

) : BaseResults(success, code, errorMsg) {

    /**
     * Prints null when no list is held.
     */
    override fun toString(): String = "GetMaintenanceMessagesResults(maintenanceMsg=$maintenanceMsg)"
}
