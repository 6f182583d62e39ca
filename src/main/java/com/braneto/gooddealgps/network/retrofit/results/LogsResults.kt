/*
 * Holds a server reply that carries a driver's logs along with related data such as drivers,
 * users, fuel costs and log settings, on top of the success flag, code and error message passed to
 * BaseResults. Gson fills each property from the JSON key named in its annotation, which the field
 * use-site target places on the backing field.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.DriverModel
import com.braneto.gooddealgps.network.retrofit.model.FuelModel
import com.braneto.gooddealgps.network.retrofit.model.LogModel
import com.braneto.gooddealgps.network.retrofit.model.LogSettingsModel
import com.braneto.gooddealgps.network.retrofit.model.UserList

class LogsResults( success: Boolean,  code: Int,  errorMsg: String,
    @field:JsonName("logs")
    val logs: List<LogModel>,

    @field:JsonName("appCurrentVersion")
    val appCurrentVersion: Int,

    @field:JsonName("mobAppDateVersion")
    val mobAppDateVersion: String?,

    @field:JsonName("currentDrivingCategory")
    val currentDrivingCategory: Int,

    @field:JsonName("signatureName")
    val signatureName: String?,

    @field:JsonName("signature")
    val signature: String?,

    @field:JsonName("driverList")
    val driverList: List<DriverModel>?,

    @field:JsonName("userList")
    val userList: List<UserList>?,

    @field:JsonName("fuelCosts")
    val fuelCosts: List<FuelModel>?,

    @field:JsonName("logSettings")
    val logSettings: LogSettingsModel?

) : BaseResults(success, code, errorMsg) {

    /**
     * Prints only the properties declared here, not the three passed to BaseResults; a null
     * signature or signatureName shows as 'null' inside the quotes.
     */
    override fun toString(): String {
        return "LogsResults(logs=$logs, appCurrentVersion=$appCurrentVersion, mobAppDateVersion=$mobAppDateVersion, currentDrivingCategory=$currentDrivingCategory, signatureName='$signatureName', signature='$signature', driverList=$driverList, userList=$userList, fuelCosts=$fuelCosts,logSettings=$logSettings)"
    }

}
