/*
 * Request body that replaces the contents of an existing DVIR record identified by dvirId, with
 * token and userId handed to UserBody. Vehicle and trailer defects travel as nested lists of
 * DefectsModel, which Gson writes element by element into JSON arrays, while trailers is a single
 * string. Coordinates are sent as strings rather than numbers.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.braneto.gooddealgps.network.retrofit.model.DefectsModel
import com.google.gson.annotations.SerializedName

/**
 * Every property except logId carries an explicit SerializedName key. logId has none, so with
 * default Gson settings its key is simply logId. Only signatureName may be null, and by default a
 * null value leaves that key out.
 */
class EditDVIRBody(
    token: String,
    userId: String,
    @SerializedName("dvirId") val dvirId: Long,
    @SerializedName("type") val type: Int,
    @SerializedName("time") val time: Long,
    @SerializedName("carrierName") val carrierName: String,
    @SerializedName("longitude") val longitude: String,
    @SerializedName("latitude") val latitude: String,
    @SerializedName("textLoc") val textLoc: String,
    @SerializedName("odometer") val odometer: Long,
    @SerializedName("idVehicle") val idVehicle: Long,
    @SerializedName("vehicleDefects") val vehicleDefects: List<DefectsModel>,
    @SerializedName("trailers") val trailers: String,
    @SerializedName("trailersDefects") val trailersDefects: List<DefectsModel>,
    @SerializedName("defectsCorrected") val isDefectsCorrected: Boolean,
    @SerializedName("defectsNeedNotBeCorrected") val isDefectsNeedNotBeCorrected: Boolean,
    @SerializedName("signatureName") val signatureName: String?,
    @SerializedName("signatureDriver") val signatureDriver: String,
    @SerializedName("signatureMechanic") val signatureMechanic: String,
    val logId: Long
) : UserBody(token, userId) {

    /**
     * Lists each of this class's own fields in declaration order; token and userId are not
     * included.
     */
    override fun toString(): String {
        return "EditDVIRBody(" +
            "dvirId=" + dvirId +
            ", type=" + type +
            ", time=" + time +
            ", carrierName='" + carrierName + '\'' +
            ", longitude='" + longitude + '\'' +
            ", latitude='" + latitude + '\'' +
            ", textLoc='" + textLoc + '\'' +
            ", odometer=" + odometer +
            ", idVehicle=" + idVehicle +
            ", vehicleDefects=" + vehicleDefects +
            ", trailers='" + trailers + '\'' +
            ", trailersDefects=" + trailersDefects +
            ", isDefectsCorrected=" + isDefectsCorrected +
            ", isDefectsNeedNotBeCorrected=" + isDefectsNeedNotBeCorrected +
            ", signatureName='" + signatureName + '\'' +
            ", signatureDriver='" + signatureDriver + '\'' +
            ", signatureMechanic='" + signatureMechanic + '\'' +
            ", logId=$logId" +
            ')'
    }
}
