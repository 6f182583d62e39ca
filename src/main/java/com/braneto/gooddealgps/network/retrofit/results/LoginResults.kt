/*
 * Holds the server's reply to a login: the session token, user id, carrier, account and log
 * settings models, ELD identification values, and log permissions. Gson fills each one from the
 * key in its @b annotation. The first three constructor values go only to BaseResults.
 * eldRegistrationId and eldIdentifier are private and have no public getter, and in this class
 * only toString reads them.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as b

import com.braneto.gooddealgps.network.retrofit.model.AccountModel
import com.braneto.gooddealgps.network.retrofit.model.CarrierModel
import com.braneto.gooddealgps.network.retrofit.model.LogSettingsModel

/**
 * Wraps response from the server for login.
 */
class LoginResults(
     success: Boolean,
     code: Int,
     errorMsg: String,

    @b("token")
    val token: String,

    @b("userId")
    val userId: String,

    @b("startCycleTime")
    val startCycleTime: Long,

    @b("carrier")
    val carrier: CarrierModel,

    @b("eldRegistrationId")
    private val eldRegistrationId: String,

    @b("eldIdentifier")
    private val eldIdentifier: String,

    @b("eldAuthenticationValue")
    val eldAuthenticationValue: String,

    @b("editLogsAllowed")
    val editLogsAllowed: Boolean,

    @b("sendLogsAllowed")
    val sendLogsAllowed: Boolean,

    @b("numberOfLogs")
    val numberOfLogs: Int,

    @b("eldCompliant")
    val eldCompliant: Boolean,

    @b("account")
    val account: AccountModel,

    @b("mobAppDateVersion")
    val mobAppDateVersion: String,

    @b("logSettings")
    val logSettings: LogSettingsModel

) : BaseResults(success, code, errorMsg) {

    /**
     * Lists every property except the BaseResults values, but prints carrier after account instead
     * of in constructor order.
     */
    override fun toString(): String = "LoginResults(token='$token', userId='$userId', " +
            "startCycleTime=$startCycleTime, eldRegistrationId='$eldRegistrationId', " +
            "eldIdentifier='$eldIdentifier', eldAuthenticationValue='$eldAuthenticationValue', " +
            "editLogsAllowed=$editLogsAllowed, sendLogsAllowed=$sendLogsAllowed, " +
            "numberOfLogs=$numberOfLogs, eldCompliant=$eldCompliant, account=$account, " +
            "carrier=$carrier, logSettings=$logSettings, mobAppDateVersion=$mobAppDateVersion)"
}
