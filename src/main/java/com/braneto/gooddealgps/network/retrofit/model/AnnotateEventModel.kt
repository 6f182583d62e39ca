package com.braneto.gooddealgps.network.retrofit.model

import O3.b

/**
 * Pairs a note with the event whose id is idEvent.
 */
class AnnotateEventModel (
    @b("idEvent") val idEvent:Long,
    @b("note") val note:String
)
