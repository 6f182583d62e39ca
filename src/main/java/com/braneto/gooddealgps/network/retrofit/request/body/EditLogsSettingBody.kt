/*
 * Builds the JSON body for editing one log's settings, found by idLog. Gson writes each annotated
 * field under the key named in SerializedName, which is imported here under the alias b. The token
 * and userId arguments are not fields of this class; they are only passed to the UserBody
 * constructor. The setting values are plain Ints and Booleans and are sent as given, with no
 * checks here.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

/**
 * isAdverseDrivingExceptionEnabled is the only nullable field. With Gson's default settings, a
 * null value is left out of the JSON instead of being sent as null.
 */
class EditLogsSettingBody(
    token: String,
    userId: String,

    @field:b("idLog")
    val idLog: Long,

    @field:b("logIncrement")
    val logIncrement: Int,

    @field:b("cycleRule")
    val cycleRule: Int,

    @field:b("cargoType")
    val cargoType: Int,

    @field:b("restart")
    val restart: Int,

    @field:b("typeHOSAlert")
    val typeHOSAlert: Int,

    @field:b("restBreak")
    val restBreak: Int,

    @field:b("shortHaulExceptionEnabled")
    val isShortHaulExceptionEnabled: Boolean,

    @field:b("schoolExceptionEnabled")
    val isSchoolExceptionEnabled: Boolean,

    @field:b("waitingTimeExceptionEnabled")
    val isWaitingTimeExceptionEnabled: Boolean,

    @field:b("adverseDrivingExceptionEnabled")
    val isAdverseDrivingExceptionEnabled: Boolean?
) : UserBody(token, userId) {
    /**
     * The string covers only this class's own fields, because it is built without calling the
     * superclass toString, so token and userId never appear.
     */
    override fun toString(): String {
        return "EditLogsSettingBody(" +
                "idLog=$idLog, " +
                "logIncrement=$logIncrement, " +
                "cycleRule=$cycleRule, " +
                "cargoType=$cargoType, " +
                "restart=$restart, " +
                "typeHOSAlert=$typeHOSAlert, " +
                "restBreak=$restBreak, " +
                "isShortHaulExceptionEnabled=$isShortHaulExceptionEnabled, " +
                "isSchoolExceptionEnabled=$isSchoolExceptionEnabled, " +
                "isWaitingTimeExceptionEnabled=$isWaitingTimeExceptionEnabled," +
                "adverseDrivingExceptionEnabled=$isAdverseDrivingExceptionEnabled)"
    }
}
