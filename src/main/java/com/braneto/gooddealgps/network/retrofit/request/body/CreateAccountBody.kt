/*
 * Holds the data sent to create an account as one JSON object, with each key fixed by its
 * SerializedName so the Gson output does not depend on the Kotlin property names. Unlike the other
 * request bodies here it does not extend UserBody, so it carries no token or user id of its own.
 * All values are set once through the constructor and cannot change afterwards.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName

/**
 * The Boolean properties have an is prefix in Kotlin but map to keys without it; for example,
 * isYardMoveEnabled is written as yardMoveEnabled. With default Gson settings, a null
 * licenseCountry, createFromDeviceIP or createFromDeviceOS leaves that key out of the JSON rather
 * than writing null.
 */
class CreateAccountBody(
    @SerializedName("firstName") val firstName: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("driverId") val driverId: String,
    @SerializedName("email") val email: String,
    @SerializedName("mobilePhone") val mobilePhone: String,
    @SerializedName("password") val password: String,
    @SerializedName("licenseNumber") val licenseNumber: String,
    @SerializedName("licenseState") val licenseState: String,
    @SerializedName("licenseCountry") val licenseCountry: String?,
    @SerializedName("usDotNumber") val usDotNumber: Int,
    @SerializedName("cycleRule") val cycleRule: Int,
    @SerializedName("cargoType") val cargoType: Int,
    @SerializedName("restart") val restart: Int,
    @SerializedName("restBreak") val restBreak: Int,
    @SerializedName("typeHOSAlert") val typeHOSAlert: Int,
    @SerializedName("shortHaulExceptionEnabled") val isShortHaulExceptionEnabled: Boolean,
    @SerializedName("schoolExceptionEnabled") val isSchoolExceptionEnabled: Boolean,
    @SerializedName("waitingTimeExceptionEnabled") val isWaitingTimeExceptionEnabled: Boolean,
    @SerializedName("odometerUnits") val odometerUnits: Int,
    @SerializedName("logIncrement") val logIncrement: Int,
    @SerializedName("yardMoveEnabled") val isYardMoveEnabled: Boolean,
    @SerializedName("personalConveyanceEnabled") val isPersonalConveyanceEnabled: Boolean,
    @SerializedName("eldCompliant") val isEldCompliant: Boolean,
    @SerializedName("createFromDeviceIP") val createFromDeviceIP: String?,
    @SerializedName("createFromDeviceOS") val createFromDeviceOS: String?
) {

    // Builds a one-line text form of the fields. Gson reads the fields directly, so this string
    // plays no part in the request JSON.
    override fun toString(): String {
        return "CreateAccountBody(firstName='$firstName', lastName='$lastName', driverId='$driverId', email='$email', " +
            "mobilePhone='$mobilePhone', password='$password', licenseNumber='$licenseNumber', licenseState='$licenseState', " +
            "usDotNumber=$usDotNumber, cycleRule=$cycleRule, cargoType=$cargoType, restart=$restart, restBreak=$restBreak, " +
            "typeHOSAlert=$typeHOSAlert, isShortHaulExceptionEnabled=$isShortHaulExceptionEnabled, " +
            "isSchoolExceptionEnabled=$isSchoolExceptionEnabled, isWaitingTimeExceptionEnabled=$isWaitingTimeExceptionEnabled, " +
            "odometerUnits=$odometerUnits, logIncrement=$logIncrement, isYardMoveEnabled=$isYardMoveEnabled, " +
            "isPersonalConveyanceEnabled=$isPersonalConveyanceEnabled, isEldCompliant=$isEldCompliant, " +
            "createFromDeviceIP=$createFromDeviceIP, createFromDeviceOS=$createFromDeviceOS)"
    }
}
