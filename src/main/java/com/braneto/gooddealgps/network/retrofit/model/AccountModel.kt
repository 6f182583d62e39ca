/*
 * Gson-mapped account record. Each JSON key equals its property name through SerializedName,
 * imported under the alias b.
 */
package com.braneto.gooddealgps.network.retrofit.model

import com.google.gson.annotations.SerializedName as b

class AccountModel(
    @b("name") val name:String,
    @b("lastName") val lastName:String,
    @b("driverId") val driverId:String,
    @b("email") val email:String,
    @b("mobilePhone") val mobilePhone:String,
    @b("licenseNumber") val licenseNumber:String,
    @b("licenseState") val licenseState:String,
    @b("licenseCountry") val licenseCountry:String?,
    @b("exemptDriverConfiguration") val exemptDriverConfiguration:String
) {
    /**
     * licenseCountry, the only nullable field, is left out of this string; the other fields print
     * in declaration order with values in single quotes.
     */
    override fun toString(): String {
        return "AccountModel(name='$name', lastName='$lastName', driverId='$driverId', email='$email', mobilePhone='$mobilePhone', licenseNumber='$licenseNumber', licenseState='$licenseState', exemptDriverConfiguration='$exemptDriverConfiguration')"
    }
}
