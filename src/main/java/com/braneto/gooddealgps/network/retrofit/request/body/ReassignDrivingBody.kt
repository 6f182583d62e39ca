/*
 * Request body that reassigns one driving event, found by idDrivingEvent, to a co-driver. Token
 * and userId go to UserBody. All seven fields of its own are non-null, so every one of them must
 * be supplied.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class ReassignDrivingBody(
    token: String,
    userId: String,

    @field:b("idDrivingEvent")
    val idDrivingEvent: Long,

    @field:b("eventType")
    val eventType: Int,

    @field:b("reCertifyDriversLog")
    val reCertifyDriversLog: Boolean,

    @field:b("changedLocation")
    val changedLocation: Boolean,

    @field:b("location")
    val location: String,

    @field:b("note")
    val note: String,

    @field:b("coDriverUserId")
    val coDriverUserId: String,
) : UserBody(token,userId)
