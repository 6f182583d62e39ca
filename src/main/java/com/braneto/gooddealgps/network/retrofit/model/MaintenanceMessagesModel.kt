/*
 * Gson model of one maintenance message: title and text, with start and end times.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

data class MaintenanceMessagesModel(
    @b("title") val title: String?,
    @b("message") val message: String?,
    @b("startTime") val startTime: Long,
    @b("endTime") val endTime: Long
)
