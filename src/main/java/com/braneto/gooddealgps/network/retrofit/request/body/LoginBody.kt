package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

/**
 * Does not extend UserBody, so it carries no token or userId; driverUserId is the only field that
 * may be null. The defaults are the values a plain driver login sends.
 */
class LoginBody(
    @field:b("emailOrUsername")
    val emailOrUsername: String,

    @field:b("password")
    val password: String,

    @field:b("signAnyway")
    val isSignAnyway: Boolean = false,

    @field:b("coDriver")
    val coDriver: Boolean = false,

    @field:b("mobAppDateVersion")
    val mobAppDateVersion: Int = 300,

    @field:b("driverUserId")
    val driverUserId: String? = null
) {
    override fun toString(): String {
        return "LoginBody(" +
                "emailOrUsername='$emailOrUsername', " +
                "password='***', isSignAnyway=$isSignAnyway, " +
                "coDriver=$coDriver, " +
                "mobAppDateVersion=$mobAppDateVersion, " +
                "driverUserId=$driverUserId" +
                ")"
    }
}
