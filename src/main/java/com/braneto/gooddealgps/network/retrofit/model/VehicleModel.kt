/*
 * Gson-mapped vehicle record whose seven JSON keys match the Kotlin property names one for one,
 * with Gson filling the fields reflectively.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class VehicleModel(
    @field:b("idVehicle") val idVehicle: Long,
    @field:b("plateNumber") val plateNumber: String,
    @field:b("vin") val vin: String,
    @field:b("powerUnitNumber") val powerUnitNumber: String,
    @field:b("mileageSource") val mileageSource: Int,
    @field:b("eldType") val eldType: Int,
    @field:b("sequenceNumber") val sequenceNumber: Int
) {

    /**
     * Renders every property for logging, wrapping string values in single quotes so empty ones
     * stay visible.
     */
    override fun toString(): String {
        return "VehicleModel(idVehicle=$idVehicle, plateNumber='$plateNumber', vin='$vin', powerUnitNumber='$powerUnitNumber', mileageSource=$mileageSource, eldType=$eldType, sequenceNumber=$sequenceNumber)"
    }
}
