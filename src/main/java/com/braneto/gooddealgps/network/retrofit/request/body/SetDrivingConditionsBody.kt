/*
 * Request body that sends a drivingCategory code together with a non-null free-text note, plus the
 * token and userId held by UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SetDrivingConditionsBody(
    token: String,
    userId: String,

    @field:b("drivingCategory")
    val drivingCategory: Int,

    @field:b("note")
    val note: String
) : UserBody(token, userId) {
    override fun toString(): String {
        return "SetDrivingConditionsBody(drivingCategory=$drivingCategory, note='$note')"
    }
}
