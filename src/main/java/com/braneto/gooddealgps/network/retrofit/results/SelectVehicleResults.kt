/*
 * Wraps the reply to selecting a vehicle: the ELD's MAC address and type, the VIN, the mileage
 * source, a sequence number, and optional lists of unassigned events and users, on top of the base
 * reply fields.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.model.UserList

class SelectVehicleResults( success: Boolean,  code: Int,  errorMsg: String,
    @field:JsonName("sequenceNumber")
    val sequenceNumber: Int,

    @field:JsonName("eldMacAddress")
    val eldMacAddress: String,

    @field:JsonName("eldType")
    val eldType: Int,

    @field:JsonName("vin")
    val vin: String,

    @field:JsonName("allowMalfunctions")
    val isAllowMalfunctions: Boolean,

    @field:JsonName("mileageSource")
    val mileageSource: Int,

    @field:JsonName("unAssignEvents")
    val unAssignEvents: List<EventModel>?,

    @field:JsonName("userList")
    val userList: List<UserList>?

) : BaseResults(success, code, errorMsg) {

    override fun toString(): String {
        return "SelectVehicleResults(sequenceNumber=$sequenceNumber, eldMacAddress='$eldMacAddress', " +
                "eldType=$eldType, vin='$vin', isAllowMalfunctions=$isAllowMalfunctions, " +
                "mileageSource=$mileageSource, unAssignEvents=$unAssignEvents, userList=$userList)"
    }

}
