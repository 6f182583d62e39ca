/*
 * Holds one logged driver event, filled by Gson from JSON with one constructor property per key.
 * Several string keys that may arrive null are kept in private raw fields and read through
 * non-null wrapper properties. Most of these fall back to an empty string, but a missing longitude
 * or latitude reads as "X". Location, text location and note can also be rewritten through setters
 * that store into the same raw fields the getters read. The toString reads the raw fields, so a
 * missing value prints as null even where the getter would return a fallback.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Gson writes the backing fields named in the annotations. The var properties, such as idEvent,
 * referenceId, the times, duration, sequenceNumber and statusCode, can be changed after parsing.
 * The vals keep the values as read.
 */
class EventModel(

    @field:JsonName("idLog")
    val idLog: Long,

    @field:JsonName("idEvent")
    var idEvent: Long,

    @field:JsonName("referenceId")
    var referenceId: Long,

    @field:JsonName("eventType")
    val eventType: Int,

    @field:JsonName("useWaitingTimeException")
    val isUseWaitingTimeException: Boolean,

    @field:JsonName("idVehicle")
    val idVehicle: Long,

    @field:JsonName("userId")
    private val userIdRaw: String?,

    @field:JsonName("createdBy")
    private val createdByRaw: String?,

    @field:JsonName("startTime")
    var startTime: Long,

    @field:JsonName("endTime")
    var endTime: Long,

    @field:JsonName("duration")
    var duration: Int,

    @field:JsonName("sequenceNumber")
    var sequenceNumber: Int,

    @field:JsonName("originCode")
    var originCode: Int,

    @field:JsonName("statusCode")
    var statusCode: Int,

    @field:JsonName("diagnosticCode")
    private val diagnosticCodeRaw: String?,

    @field:JsonName("malfunctionIndicatorStatus")
    val malfunctionIndicatorStatus: Int,

    @field:JsonName("dataDiagnosticIndicatorStatus")
    val dataDiagnosticIndicatorStatus: Int,

    @field:JsonName("eventDataCheckValue")
    private val eventDataCheckValueRaw: String?,

    @field:JsonName("odometer")
    val odometer: Long,

    @field:JsonName("accumulatedVehicleMiles")
    val accumulatedVehicleMiles: Int,

    @field:JsonName("distanceSinceLastCoord")
    val distanceSinceLastCoord: Int,

    @field:JsonName("engHours")
    val engHours: Float,

    @field:JsonName("elapsedEngineHours")
    val elapsedEngineHours: Float,

    @field:JsonName("longitude")
    private var longitudeRaw: String?,

    @field:JsonName("latitude")
    private var latitudeRaw: String?,

    @field:JsonName("textLoc")
    private var textLocRaw: String?,

    @field:JsonName("note")
    private var noteRaw: String?,

    @field:JsonName("fromUnidentifiedAccount")
    var fromUnidentifiedAccount: Boolean,

    @field:JsonName("waitingCoDriverApproval")
    var waitingCoDriverApproval: Boolean,

    @field:JsonName("createdFrom")
    var createdFrom: String?,

    @field:JsonName("currentEvent")
    val isCurrentEvent: Boolean,

    @field:JsonName("rejected")
    val isRejected: Boolean,

    @field:JsonName("signatureName")
    private val signatureName: String,

    @field:JsonName("signature")
    private val signature: String,

    @field:JsonName("signaturePathUrl")
    private val signaturePathUrl: String
) {

    // ----------------------------------------------------------
    // Wrapper-felt (nullable-safe)
    // ----------------------------------------------------------

    val userId: String
        get() = userIdRaw ?: ""

    // Same fallback as userId: a null raw value reads as "".
    val createdBy: String
        get() = createdByRaw ?: ""

    // An empty result stands both for a null or absent key and for an explicit empty value, so
    // callers cannot tell the two apart through this getter.
    val diagnosticCode: String
        get() = diagnosticCodeRaw ?: ""

    // Same null-to-empty fallback; the raw field itself is left untouched.
    val eventDataCheckValue: String
        get() = eventDataCheckValueRaw ?: ""


    // ----------------------------------------------------------
    // Public API: longitude/latitude/textLoc/note
    // ----------------------------------------------------------

    var longitude: String
        get() {
            // Unlike the text wrappers, a null coordinate returns the literal "X" rather than "".
            // For example, with no longitude key, longitude reads "X", while toString shows
            // longitude=null.
            return longitudeRaw ?: "X"
        }
        set(value) {
            // The setter accepts only a non-null String, so after any assignment the raw field is
            // never null again and the "X" fallback no longer applies.
            longitudeRaw = value
        }

    var latitude: String
        get() {
            // Same rule as longitude: a null raw latitude reads as "X". The two coordinates are
            // checked separately, so one can be "X" while the other holds a value.
            return latitudeRaw ?: "X"
        }
        set(value) {
            // Assigning here also changes what toString prints, since toString reads latitudeRaw
            // directly.
            latitudeRaw = value
        }

    var textLoc: String
        get() {
            // A missing location text falls back to "", not to "X" as the coordinates do.
            return textLocRaw ?: ""
        }
        set(value) {
            // A non-null value stored here replaces the null, so the fallback stops applying.
            textLocRaw = value
        }

    var note: String
        get() {
            // A null note reads as "", so an empty note and an absent one look the same to
            // callers.
            return noteRaw ?: ""
        }
        set(value) {
            // toString prints noteRaw, so after this setter runs it shows the new text instead of
            // null.
            noteRaw = value
        }

    // ----------------------------------------------------------
    // toString
    // ----------------------------------------------------------

    override fun toString(): String =
        "EventModel(" +
                "idLog=$idLog, " +
                "idEvent=$idEvent, " +
                "referenceId=$referenceId, " +
                "eventType=$eventType, " +
                "isUseWaitingTimeException=$isUseWaitingTimeException, " +
                "idVehicle=$idVehicle, " +
                "userId=$userIdRaw, " +
                "createdBy=$createdByRaw, " +
                "startTime=$startTime, " +
                "endTime=$endTime, " +
                "duration=$duration, " +
                "sequenceNumber=$sequenceNumber, " +
                "originCode=$originCode, " +
                "statusCode=$statusCode, " +
                "diagnosticCode=$diagnosticCodeRaw, " +
                "malfunctionIndicatorStatus=$malfunctionIndicatorStatus, " +
                "dataDiagnosticIndicatorStatus=$dataDiagnosticIndicatorStatus, " +
                "eventDataCheckValue=$eventDataCheckValueRaw, " +
                "odometer=$odometer, " +
                "accumulatedVehicleMiles=$accumulatedVehicleMiles, " +
                "distanceSinceLastCoord=$distanceSinceLastCoord, " +
                "engHours=$engHours, " +
                "elapsedEngineHours=$elapsedEngineHours, " +
                "longitude=$longitudeRaw, " +
                "latitude=$latitudeRaw, " +
                "textLoc=$textLocRaw, " +
                "note=$noteRaw, " +
                "fromUnidentifiedAccount=$fromUnidentifiedAccount, " +
                "waitingCoDriverApproval=$waitingCoDriverApproval, " +
                "createdFrom=$createdFrom, " +
                "isCurrentEvent=$isCurrentEvent, " +
                "isRejected=$isRejected, " +
                "signatureName=$signatureName, " +
                "signature=$signature, " +
                "signaturePathUrl=$signaturePathUrl" +
                ")"

}
