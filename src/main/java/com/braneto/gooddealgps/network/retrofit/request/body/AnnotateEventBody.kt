/*
 * Request body carrying a list of event annotations under eventList, plus the token and userId
 * given to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b
import com.braneto.gooddealgps.network.retrofit.model.AnnotateEventModel

class AnnotateEventBody(
    token: String,
    userId: String,
    @field:b("eventList") val eventList: List<AnnotateEventModel>
) : UserBody(token, userId)
