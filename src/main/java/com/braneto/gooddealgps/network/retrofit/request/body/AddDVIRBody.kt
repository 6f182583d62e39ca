/*
 * Request body for a DVIR submission with log, time, location, odometer and vehicle identifiers,
 * separate defect lists for the vehicle and its trailers, two correction flags and three optional
 * signatures, while token and userId are passed up to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b
import com.braneto.gooddealgps.network.retrofit.model.DefectsModel

class AddDVIRBody(
    token: String,
    userId: String,
    @field:b("idLog") val idLog: Long,
    @field:b("type") val type: Int,
    @field:b("time") val time: Long,
    @field:b("carrierName") val carrierName: String?,
    @field:b("longitude") val longitude: String?,
    @field:b("latitude") val latitude: String?,
    @field:b("textLoc") val textLoc: String,
    @field:b("odometer") val odometer: Long,
    @field:b("idVehicle") val idVehicle: Long,
    @field:b("vehicleDefects") val vehicleDefects: List<DefectsModel>,
    @field:b("trailers") val trailers: String?,
    @field:b("trailersDefects") val trailersDefects: List<DefectsModel>,
    @field:b("defectsCorrected") val isDefectsCorrected: Boolean,
    @field:b("defectsNeedNotBeCorrected") val isDefectsNeedNotBeCorrected: Boolean,
    @field:b("signatureName") val signatureName: String?,
    @field:b("signatureDriver") val signatureDriver: String?,
    @field:b("signatureMechanic") val signatureMechanic: String?
) : UserBody(token, userId) {

    /**
     * A null string value prints as 'null' inside the quotes.
     */
    override fun toString(): String {
        return "AddDVIRBody(idLog=$idLog, type=$type, time=$time, carrierName='$carrierName', longitude='$longitude', latitude='$latitude', textLoc='$textLoc', odometer=$odometer, idVehicle=$idVehicle, vehicleDefects=$vehicleDefects, trailers='$trailers', trailersDefects=$trailersDefects, isDefectsCorrected=$isDefectsCorrected, isDefectsNeedNotBeCorrected=$isDefectsNeedNotBeCorrected, signatureName='$signatureName', signatureDriver='$signatureDriver', signatureMechanic='$signatureMechanic')"
    }
}
