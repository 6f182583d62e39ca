/*
 * Identifies an event within a log with an accept flag. The three body properties start empty and
 * are set after construction, and toString leaves them out.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class UnAssignEventModel(
    @b("idLog") val idLog: Long,
    @b("idEvent") val idEvent: Long,
    @b("accept") val isAccept: Boolean,
) {
    var dateTimeString = ""

    var duration = 0

    var idOfOnDutyEvent: Long? = null

    override fun toString(): String {
        return "UnAssignEventModel(idLog=$idLog, idEvent=$idEvent, isAccept=$isAccept)"
    }
}
