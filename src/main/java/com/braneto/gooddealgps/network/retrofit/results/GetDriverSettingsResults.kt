/*
 * Holds a driver's profile and log settings returned by the server, filled by Gson, which matches
 * each JSON key in an @b (SerializedName) annotation to its property. The first three constructor
 * values go only to BaseResults, and every other value becomes a read-only property that this
 * class never checks or changes. Several Boolean keys, such as "eldCompliant", map to properties
 * with an "is" prefix, so the annotation, not the property name, fixes the JSON key. Only
 * licenseCountry, changeSettingsAllowed and isAdverseDrivingExceptionEnabled are nullable, so
 * callers must handle null for those three.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as b

/**
 * Helper class that stores details about result status of request invoked on server.
 */
class GetDriverSettingsResults(
    success: Boolean,
    code: Int,
    errorMsg: String,

    @b("name")
    val name: String,

    @b("lastName")
    val lastName: String,

    @b("mobilePhone")
    val mobilePhone: String,

    @b("licenseNumber")
    val licenseNumber: String,

    @b("licenseState")
    val licenseState: String,

    @b("licenseCountry")
    val licenseCountry: String?,

    @b("exemptDriverConfiguration")
    val exemptDriverConfiguration: String,

    @b("eldCompliant")
    val isEldCompliant: Boolean,

    @b("editLogsAllowed")
    val isEditLogsAllowed: Boolean,

    @b("sendLogsAllowed")
    val isSendLogsAllowed: Boolean,

    @b("numberOfLogs")
    val numberOfLogs: Int,

    @b("cycleRule")
    val cycleRule: Int,

    @b("cargoType")
    val cargoType: Int,

    @b("restart")
    val restart: Int,

    @b("restBreak")
    val restBreak: Int,

    @b("typeHOSAlert")
    val typeHOSAlert: Int,

    @b("odometerUnits")
    val odometerUnits: Int,

    @b("logIncrement")
    val logIncrement: Int,

    @b("shortHaulExceptionEnabled")
    val isShortHaulExceptionEnabled: Boolean,

    @b("schoolExceptionEnabled")
    val isSchoolExceptionEnabled: Boolean,

    @b("waitingTimeExceptionEnabled")
    val isWaitingTimeExceptionEnabled: Boolean,

    @b("yardMoveEnabled")
    val isYardMoveEnabled: Boolean,

    @b("personalConveyanceEnabled")
    val isPersonalConveyanceEnabled: Boolean,

    @b("reclassifyDrivingAllowed")
    val reclassifyDrivingAllowed: Boolean,

    @b("changeSettingsAllowed")
    val changeSettingsAllowed: Boolean?,

    @b("adverseDrivingExceptionEnabled")
    val isAdverseDrivingExceptionEnabled: Boolean?

) : BaseResults(success, code, errorMsg) {

    // Builds a one-line summary of every property except the BaseResults values, with String
    // values wrapped in single quotes, so a null licenseCountry prints as 'null'. The last three
    // entries are separated by a comma with no space. The final entry uses the JSON key
    // "adverseDrivingExceptionEnabled" as its label instead of the property name.
    override fun toString(): String = "GetDriverSettingsResults(" +
            "name='$name', lastName='$lastName', mobilePhone='$mobilePhone', " +
            "licenseNumber='$licenseNumber', licenseState='$licenseState', " +
            "licenseCountry='$licenseCountry', " +
            "exemptDriverConfiguration='$exemptDriverConfiguration', " +
            "isEldCompliant=$isEldCompliant, isEditLogsAllowed=$isEditLogsAllowed, " +
            "isSendLogsAllowed=$isSendLogsAllowed, numberOfLogs=$numberOfLogs, " +
            "cycleRule=$cycleRule, cargoType=$cargoType, restart=$restart, " +
            "restBreak=$restBreak, typeHOSAlert=$typeHOSAlert, odometerUnits=$odometerUnits, " +
            "logIncrement=$logIncrement, isShortHaulExceptionEnabled=$isShortHaulExceptionEnabled, " +
            "isSchoolExceptionEnabled=$isSchoolExceptionEnabled, " +
            "isWaitingTimeExceptionEnabled=$isWaitingTimeExceptionEnabled, " +
            "isYardMoveEnabled=$isYardMoveEnabled, " +
            "isPersonalConveyanceEnabled=$isPersonalConveyanceEnabled," +
            "reclassifyDrivingAllowed=$reclassifyDrivingAllowed," +
            "changeSettingsAllowed=$changeSettingsAllowed," +
            "adverseDrivingExceptionEnabled=$isAdverseDrivingExceptionEnabled)"
}
