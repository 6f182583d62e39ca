/*
 * Gson-mapped inspection report that nests DefectsModel lists for the vehicle and for its
 * trailers. Coordinates travel as strings, time and odometer as longs, and the trailers as a
 * single string. The properties textLocation, isDefectsCorrected and isDefectsNeedNotBeCorrected
 * map to the differently named keys textLoc, defectsCorrected and defectsNeedNotBeCorrected, so
 * renaming those properties leaves the JSON unchanged.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class DVIRModel (
    @b("dvirId") val dvirId:Long,
    @b("type") val type:Int,
    @b("time") val time: Long,
    @b("carrierName") val carrierName:String,
    @b("longitude") val longitude:String,
    @b("latitude") val latitude:String,
    @b("textLoc") val textLocation:String,
    @b("odometer") val odometer:Long,
    @b("idVehicle") val idVehicle:Long,
    @b("plateNumber") val plateNumber:String,
    @b("vehicleDefects") val vehicleDefects:List<DefectsModel>,
    @b("trailers") val trailers:String,
    @b("trailersDefects") val trailersDefects:List<DefectsModel>,
    @b("defectsCorrected") val isDefectsCorrected:Boolean,
    @b("defectsNeedNotBeCorrected") val isDefectsNeedNotBeCorrected:Boolean,
    @b("signatureDriver") val signatureDriver:String,
    @b("signatureMechanic") val signatureMechanic:String

) {
    /**
     * Both defect lists print through List.toString, so each entry shows its DefectsModel.toString
     * text.
     */
    override fun toString(): String {
        return "DVIRModel(dvirId=$dvirId, type=$type, time=$time, carrierName='$carrierName', longitude='$longitude', latitude='$latitude', textLocation='$textLocation', odometer=$odometer, idVehicle=$idVehicle, plateNumber='$plateNumber', vehicleDefects=$vehicleDefects, trailers='$trailers', trailersDefects=$trailersDefects, isDefectsCorrected=$isDefectsCorrected, isDefectsNeedNotBeCorrected=$isDefectsNeedNotBeCorrected, signatureDriver='$signatureDriver', signatureMechanic='$signatureMechanic')"
    }
}
