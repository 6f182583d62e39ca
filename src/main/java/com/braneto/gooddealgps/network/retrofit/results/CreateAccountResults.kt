/*
 * Reply model giving a token and userId plus a list of DriverModel entries, each read by Gson from
 * the key of the same name; toString prints all three, including the full token string.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.DriverModel

class CreateAccountResults(
    success: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("token")
    val token: String,
    @JsonName("userId")
    val userId: String,
    @JsonName("driverList")
    val driverList: List<DriverModel>
) : BaseResults(success, errorCode, errorMsg) {

    override fun toString(): String {
        return "CreateAccountResults(" +
                "token='$token'" +
                ", userId='$userId'" +
                ", driverList=$driverList" +
                ")"
    }
}
