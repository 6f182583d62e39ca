package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as b

/**
 * Helper class that stores details about result status of request invoked on server.
 */
class GetCurrentDataResults(
    success: Boolean,
    code: Int,
    errorMsg: String,

    @b("latitude")
    private val rawLatitude: String?,

    @b("longitude")
    private val rawLongitude: String?,

    @b("txtLocation")
    private val rawTxtLocation: String?,

    /**
     * Accumulated engine time, in hours.
     */
    @b("engHours")
    val engHours: Float,

    /**
     * Hours of operation.
     */
    @b("elapsedEngineHours")
    val elapsedEngineHours: Float,

    /**
     * Odometer reading.
     */
    @b("odometer")
    val odometer: Int,

    /**
     * Accumulated vehicle miles.
     */
    @b("accumulatedVehicleMiles")
    val accumulatedVehicleMiles: Int,

    /**
     * Distance since last valid coordinates.
     */
    @b("distanceSinceLastCoord")
    val distanceSinceLastCoord: Int,

    @b("time")
    val time: Long

) : BaseResults(success, code, errorMsg) {

    /**
     * Latitude of location, or "X" when it is not known.
     */
    val latitude: String get() = this.rawLatitude ?: "X"

    /**
     * Longitude of location, or "X" when it is not known.
     */
    val longitude: String get() = this.rawLongitude ?: "X"

    /**
     * Text description of the location, or empty when it is not known.
     */
    val txtLocation: String get() = this.rawTxtLocation ?: ""

    /**
     * Prints the raw nullable fields, so a location the server did not send shows as "null" here.
     * The public latitude and longitude getters return "X" for the same case, and txtLocation
     * returns an empty string. The success, code and errorMsg values passed to BaseResults are not
     * part of this string.
     */
    override fun toString(): String =
        "GetCurrentDataResults(latitude=$rawLatitude, longitude=$rawLongitude, " +
                "txtLocation=$rawTxtLocation, engHours=$engHours, " +
                "elapsedEngineHours=$elapsedEngineHours, " +
                "odometer=$odometer, accumulatedVehicleMiles=$accumulatedVehicleMiles, " +
                "distanceSinceLastCoord=$distanceSinceLastCoord, time=$time)"
}
