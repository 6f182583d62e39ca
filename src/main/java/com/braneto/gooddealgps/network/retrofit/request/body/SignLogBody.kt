/*
 * Builds the JSON request body for signing a log entry. Gson writes each property under the key in
 * its SerializedName annotation, imported here as JsonName, while token and userId are passed
 * straight to the UserBody constructor. The body carries the signature, the signer's name and an
 * optional device IP and OS. It also carries a full copy of the event being signed: its ids, type
 * and times, its codes, the odometer and engine hours, and an optional location and note.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Only device IP and OS, longitude, latitude, textLoc and note may be null; the caller must supply
 * every other value. Numbers keep the Kotlin types declared here, for example engHours as Float
 * and the ids as Long.
 */
class SignLogBody(
    token: String,
    userId: String,
    @JsonName("idLog")
    val idLog: Long,
    @JsonName("signature")
    val signature: String,
    @JsonName("signatureName")
    val signatureName: String,
    @JsonName("signFromDeviceIP")
    val signFromDeviceIP: String?,
    @JsonName("signFromDeviceOS")
    val signFromDeviceOS: String?,
    @JsonName("idEvent")
    val idEvent: Long,
    @JsonName("referenceId")
    val referenceId: Long,
    @JsonName("eventType")
    val eventType: Int,
    @JsonName("idVehicle")
    val idVehicle: Long,
    @JsonName("createdBy")
    val createdBy: String,
    @JsonName("startTime")
    val startTime: Long,
    @JsonName("endTime")
    val endTime: Long,
    @JsonName("duration")
    val duration: Int,
    @JsonName("sequenceNumber")
    val sequenceNumber: Int,
    @JsonName("originCode")
    val originCode: Int,
    @JsonName("statusCode")
    val statusCode: Int,
    @JsonName("diagnosticCode")
    val diagnosticCode: String,
    @JsonName("malfunctionIndicatorStatus")
    val malfunctionIndicatorStatus: Int,
    @JsonName("dataDiagnosticIndicatorStatus")
    val dataDiagnosticIndicatorStatus: Int,
    @JsonName("eventDataCheckValue")
    val eventDataCheckValue: String,
    @JsonName("odometer")
    val odometer: Long,
    @JsonName("distanceSinceLastCoord")
    val distanceSinceLastCoord: Long,
    @JsonName("engHours")
    val engHours: Float,
    @JsonName("longitude")
    val longitude: String?,
    @JsonName("latitude")
    val latitude: String?,
    @JsonName("textLoc")
    val textLoc: String?,
    @JsonName("note")
    val note: String?,

    ) : UserBody(token, userId) {

    // Lists only the properties declared in this class. Token and userId are not printed because
    // this override never calls super.toString(). Nullable strings are quoted even when null, so a
    // missing note prints as note='null'.
    override fun toString(): String {
        return "SignLogBody(" +
                "idLog=$idLog" +
                ", signature='$signature'" +
                ", signatureName='$signatureName'" +
                ", signFromDeviceIP='$signFromDeviceIP'" +
                ", signFromDeviceOS='$signFromDeviceOS'" +
                ", idEvent=$idEvent" +
                ", referenceId=$referenceId" +
                ", eventType=$eventType" +
                ", idVehicle=$idVehicle" +
                ", createdBy='$createdBy'" +
                ", startTime=$startTime" +
                ", endTime=$endTime" +
                ", duration=$duration" +
                ", sequenceNumber=$sequenceNumber" +
                ", originCode=$originCode" +
                ", statusCode=$statusCode" +
                ", diagnosticCode='$diagnosticCode'" +
                ", malfunctionIndicatorStatus=$malfunctionIndicatorStatus" +
                ", dataDiagnosticIndicatorStatus=$dataDiagnosticIndicatorStatus" +
                ", eventDataCheckValue='$eventDataCheckValue'" +
                ", odometer=$odometer" +
                ", distanceSinceLastCoord=$distanceSinceLastCoord" +
                ", engHours=$engHours" +
                ", longitude='$longitude'" +
                ", latitude='$latitude'" +
                ", textLoc='$textLoc'" +
                ", note='$note'" +
                ")"
    }
}
