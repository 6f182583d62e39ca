/*
 * Carries log settings as Gson maps them from JSON. These are a time zone, integer codes for cycle
 * rule, cargo type, restart, rest break, alert type, odometer units and log increment, and a set
 * of exception and permission flags.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

/**
 * Only changeSettingsAllowed and isAdverseDrivingExceptionEnabled are declared as nullable
 * Booleans. An absent or null key there comes through as null, and callers must pick a default.
 */
class LogSettingsModel(
    @b("timeZone") val timeZone: String,
    @b("cycleRule") val cycleRule: Int,
    @b("cargoType") val cargoType: Int,
    @b("restart") val restart: Int,
    @b("restBreak") val restBreak: Int,

    @b("typeHOSAlert") val typeHOSAlert: Int,
    @b("odometerUnits") val odometerUnits: Int,
    @b("logIncrement") val logIncrement: Int,

    @b("shortHaulExceptionEnabled") val isShortHaulExceptionEnabled: Boolean,
    @b("schoolExceptionEnabled") val isSchoolExceptionEnabled: Boolean,
    @b("waitingTimeExceptionEnabled") val isWaitingTimeExceptionEnabled: Boolean,
    @b("yardMoveEnabled") val isYardMoveEnabled: Boolean,
    @b("personalConveyanceEnabled") val isPersonalConveyanceEnabled: Boolean,
    @b("reclassifyDrivingAllowed") val reclassifyDrivingAllowed: Boolean,
    @b("changeSettingsAllowed") val changeSettingsAllowed: Boolean?,
    @b("adverseDrivingExceptionEnabled") val isAdverseDrivingExceptionEnabled: Boolean?,
) {
    /**
     * Lists all sixteen properties in declaration order; a property added to the constructor must
     * be appended here by hand.
     */
    override fun toString(): String {
        return "LogSettingsModel(" +
                "timeZone='$timeZone', " +
                "cycleRule=$cycleRule, " +
                "cargoType=$cargoType, " +
                "restart=$restart, " +
                "restBreak=$restBreak, " +

                "typeHOSAlert=$typeHOSAlert, " +
                "odometerUnits=$odometerUnits, " +
                "logIncrement=$logIncrement, " +

                "isShortHaulExceptionEnabled=$isShortHaulExceptionEnabled, " +
                "isSchoolExceptionEnabled=$isSchoolExceptionEnabled, " +
                "isWaitingTimeExceptionEnabled=$isWaitingTimeExceptionEnabled, " +
                "isYardMoveEnabled=$isYardMoveEnabled, " +
                "isPersonalConveyanceEnabled=$isPersonalConveyanceEnabled, " +
                "reclassifyDrivingAllowed=$reclassifyDrivingAllowed" +
                ",changeSettingsAllowed=$changeSettingsAllowed" +
                ",adverseDrivingExceptionEnabled=$isAdverseDrivingExceptionEnabled" +
                ")"
    }
}
