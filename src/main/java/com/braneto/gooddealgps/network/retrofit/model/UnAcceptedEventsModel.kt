/*
 * Pairs an event id with the name read from the JSON key driverName.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

data class UnAcceptedEventsModel(
    @b("idEvent") val idEvent: Long,
    @b("driverName") val acceptedByDriver: String
)
