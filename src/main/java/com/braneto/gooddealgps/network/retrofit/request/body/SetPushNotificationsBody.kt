/*
 * Request body with one Int setting for each of four violation kinds: break, driving, shift and
 * cycle. The values are sent as given, with no range check, and token and userId are handed to
 * UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SetPushNotificationsBody(
    token: String,
    userId: String,

    @field:b("breakViolation")
    val breakViolation: Int,

    @field:b("drivingViolation")
    val drivingViolation: Int,

    @field:b("shiftViolation")
    val shiftViolation: Int,

    @field:b("cycleViolation")
    val cycleViolation: Int

): UserBody(token,userId){
    /**
     * Leaves token and userId out of the string.
     */
    override fun toString(): String {
        return "SetPushNotificationsBody(" +
                "breakViolation=$breakViolation, " +
                "drivingViolation=$drivingViolation, " +
                "shiftViolation=$shiftViolation, " +
                "cycleViolation=$cycleViolation)"
    }
}
