/*
 * Gson-mapped pair of an event id and the note text for that event.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class AnnotateEventModel (
    @b("idEvent") val idEvent:Long,
    @b("note") val note:String
)
