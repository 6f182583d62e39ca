/*
 * Holds one log record as Gson reads it from JSON, each property bound to its JSON key through the
 * SerializedName annotation imported under the alias b. Beside scalar settings, flags, odometer
 * readings and co-driver details, it nests lists of VehicleModel, EventModel and DVIRModel, so a
 * single parse builds the whole tree. The co-driver id arrives nullable and is exposed only
 * through a getter that turns null into an empty string. toString lists every field by hand.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

/**
 * This is a plain class rather than a data class, so equals and hashCode compare identity, and two
 * instances with the same values are not equal. The string in b(...) decides which JSON key fills
 * each property, not the Kotlin name. Renaming a property is therefore harmless, but editing a
 * string changes the binding. The is-prefixed properties read keys without that prefix, such as
 * shortHaulExceptionEnabled.
 */
class LogModel(
    @b("idLog") val idLog: Long,
    @b("date") val date: Long,
    @b("duration") val duration: Int,

    @b("shortHaulExceptionEnabled") val isShortHaulExceptionEnabled: Boolean,
    @b("schoolExceptionEnabled") val isSchoolExceptionEnabled: Boolean,
    @b("useShortHaulException") val isUseShortHaulException: Boolean,
    @b("useAdverseDrivingException") val isUseAdverseDrivingException: Boolean,
    @b("yardMoveEnabled") val isYardMoveEnabled: Boolean,
    @b("personalConveyanceEnabled") val isPersonalConveyanceEnabled: Boolean,
    @b("waitingTimeExceptionEnabled") val isWaitingTimeExceptionEnabled: Boolean,

    @b("timeZone") val timeZone: String,
    @b("cycleRule") val cycleRule: Int,
    @b("cargoType") val cargoType: Int,
    @b("restart") val restart: Int,
    @b("restBreak") val restBreak: Int,

    @b("hasUnidentified") val isHasUnidentified: Boolean,
    @b("hasEdits") val isHasEdits: Boolean,
    @b("signature") val signature: String,

    @b("coDriverName") val coDriverName: String,
    @b("coDriverLastName") val coDriverLastName: String,
    @b("coDriverId") private val coDriverIdField: String?,
    @b("coDriverUserId") val coDriverUserId: String?,
    @b("coDriverNote") val coDriverNote: String,

    @b("startOdometer") val startOdometer: Long,
    @b("endOdometer") val endOdometer: Long,
    @b("lastIdEvent") val lastIdEvent: Long,
    @b("exemptDriver") val isExemptDriver: Boolean,
    @b("reassignAllowed") val reassignAllowed: Boolean,

    @b("vehicles") val vehicles: List<VehicleModel>,
    @b("trailers") val trailers: String,
    @b("distance") val distance: Long,
    @b("shippingDocuments") val shippingDocuments: String,
    @b("carrierName") val carrierName: String,
    @b("usDotNumber") val usDotNumber: Long,

    @b("events") val events: List<EventModel>,
    @b("dvirList") val dvirList: List<DVIRModel>,
) {
    // Callers always get a non-null String: a missing or null coDriverId key gives "", and any
    // present value passes through unchanged.
    val coDriverId: String
        get() = coDriverIdField ?: ""

    // A new constructor property appears in this output only if it is also added to this chain. It
    // prints the raw coDriverIdField, so a missing id shows as null rather than the empty string
    // the getter returns.
    override fun toString(): String {
        return "LogModel(" +
                "idLog=$idLog, " +
                "date=$date, " +
                "duration=$duration, " +
                "isShortHaulExceptionEnabled=$isShortHaulExceptionEnabled, " +
                "isSchoolExceptionEnabled=$isSchoolExceptionEnabled, " +
                "isUseShortHaulException=$isUseShortHaulException, " +
                "isUseAdverseDrivingException=$isUseAdverseDrivingException, " +
                "isYardMoveEnabled=$isYardMoveEnabled, " +
                "isPersonalConveyanceEnabled=$isPersonalConveyanceEnabled, " +
                "isWaitingTimeExceptionEnabled=$isWaitingTimeExceptionEnabled, " +
                "timeZone='$timeZone', " +
                "cycleRule=$cycleRule, " +
                "cargoType=$cargoType, " +
                "restart=$restart, " +
                "restBreak=$restBreak, " +
                "isHasUnidentified=$isHasUnidentified, " +
                "isHasEdits=$isHasEdits, " +
                "signature='$signature', " +
                "coDriverName='$coDriverName', " +
                "coDriverLastName='$coDriverLastName', " +
                "coDriverId=$coDriverIdField, " +
                "coDriverUserId=$coDriverUserId, " +
                "coDriverNote='$coDriverNote', " +
                "startOdometer=$startOdometer, " +
                "endOdometer=$endOdometer, " +
                "lastIdEvent=$lastIdEvent, " +
                "isExemptDriver=$isExemptDriver, " +
                "reassignAllowed=$reassignAllowed, " +
                "vehicles=$vehicles, " +
                "trailers='$trailers', " +
                "distance=$distance, " +
                "shippingDocuments='$shippingDocuments', " +
                "carrierName='$carrierName', " +
                "usDotNumber=$usDotNumber, " +
                "events=$events, " +
                "dvirList=$dvirList" +
                ")"
    }
}
