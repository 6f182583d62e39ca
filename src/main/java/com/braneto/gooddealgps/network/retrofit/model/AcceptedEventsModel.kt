package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

/**
 * Pairs the id of an accepted unidentified event with the id it has in the driver's log.
 */
data class AcceptedEventsModel(
    @b("oldEventId") val oldEventId: Long,
    @b("newEventId") val newEventId: Long
)
