package com.braneto.gooddealgps.network.retrofit.request.body

import O3.b

/**
 * Does not extend UserBody, so it carries no token or userId; driverUserId is the only field that
 * may be null.
 */
class LoginBody(
    @field:b("emailOrUsername")
    val emailOrUsername: String,

    @field:b("password")
    val password: String,

    @field:b("signAnyway")
    val isSignAnyway: Boolean,

    @field:b("coDriver")
    val coDriver: Boolean,

    @field:b("mobAppDateVersion")
    val mobAppDateVersion: Int,

    @field:b("driverUserId")
    val driverUserId: String?
) {
    override fun toString(): String {
        return "LoginBody(" +
                "emailOrUsername='$emailOrUsername', " +
                "password='$password', isSignAnyway=$isSignAnyway, " +
                "coDriver=$coDriver, " +
                "mobAppDateVersion=$mobAppDateVersion, " +
                "driverUserId=$driverUserId" +
                ")"
    }
}
