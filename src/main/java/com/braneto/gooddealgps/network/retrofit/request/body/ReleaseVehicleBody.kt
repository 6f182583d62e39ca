/*
 * Request body that names, by idVehicle, the vehicle to release, with token and userId handed to
 * UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class ReleaseVehicleBody(
    token: String,
    userId: String,

    @field:b("idVehicle")
    val idVehicle: Long,
): UserBody(token, userId) {
    /**
     * Shows only idVehicle and leaves token and userId out.
     */
    override fun toString(): String {
        return "ReleaseVehicleBody(idVehicle=$idVehicle)"
    }
}
