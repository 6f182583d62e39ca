/*
 * Gson-mapped carrier record with a numeric usDotNumber and string address fields, each keyed by
 * its own name.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class CarrierModel (
    @b("usDotNumber") val usDotNumber:Int,
    @b("carrierName") val carrierName:String,
    @b("street") val street:String,
    @b("city") val city:String,
    @b("state") val state:String,
    @b("zipCode") val zipCode:String

) {
    /**
     * The number prints bare, and each string value is wrapped in single quotes.
     */
    override fun toString(): String {
        return "CarrierModel(usDotNumber=$usDotNumber, carrierName='$carrierName', street='$street', city='$city', state='$state', zipCode='$zipCode')"
    }
}
