/*
 * Request body that sends a comment and a list of unassigned events, along with the token and
 * userId handed to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b
import com.braneto.gooddealgps.network.retrofit.model.UnAssignEventModel

class AcceptUnAssignEventsBody(
    token: String,
    userId: String,
    @field:b("comment") val comment: String,
    @field:b("unAssignEvents") val unAssignEvents: List<UnAssignEventModel>
) : UserBody(token, userId) {

    /**
     * Prints only the event list.
     */
    override fun toString(): String {
        return "AcceptUnAssignEventsBody(unAssignEvents=$unAssignEvents)"
    }
}
