/*
 * Gson-mapped vehicle entry that adds odometer, availability and malfunction flags to the
 * identifiers, with usedByDriver as the one property typed nullable.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class VehiclesModel(
    @field:b("idVehicle") val idVehicle: Long,
    @field:b("plateNumber") val plateNumber: String,
    @field:b("powerUnitNumber") val powerUnitNumber: String,
    @field:b("odometer") val odometer: Int,
    @field:b("eldType") val eldType: Int,
    @field:b("vin") val vin: String,
    @field:b("allowMalfunctions") val isAllowMalfunctions: Boolean,
    @field:b("available") val isAvailable: Boolean,
    @field:b("usedByDriver") val usedByDriver: String?,
    @field:b("mileageSource") val mileageSource: Int,
    @field:b("sequenceNumber") val sequenceNumber: Int
) {
    override fun toString(): String {
        return "VehiclesModel(idVehicle=$idVehicle, plateNumber='$plateNumber', powerUnitNumber='$powerUnitNumber', odometer=$odometer, eldType=$eldType, vin='$vin', isAllowMalfunctions=$isAllowMalfunctions, isAvailable=$isAvailable, mileageSource='$mileageSource', sequenceNumber=$sequenceNumber)"
    }
}
