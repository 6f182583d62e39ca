/*
 * Handles the reply to a current-data request and copies its readings into the driver settings
 * store. Retrofit calls onResponse or onFailure. After a successful parse, onResponse trims the
 * latitude and longitude strings and stores them, along with the location text, engine hours,
 * odometer and distance values, and may set a phone-clock flag. The mode chosen at construction
 * picks one of two branches: mode 0 posts a CurrentDataUpdatedEvent on the EventBus after every
 * outcome, while any other mode does the same store writes but only logs and posts nothing.
 * Readers of the store should expect "X" where a coordinate could not be used.
 */
package app.currentdata

import android.util.Log
import app.driver.DriverSettingsStore
import app.event2.CurrentDataUpdatedEvent
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.GetCurrentDataResults
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import kotlin.math.abs
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * Takes the store that receives the readings, a host whose application supplies error strings, and
 * a mode: 0 selects the event-posting branch and any other value selects the silent one.
 */
class GetCurrentDataCallback(
    val prefs: DriverSettingsStore,
    val host: ApiEventHandler,
    val mode: Int
) : Callback<Any> {

    /**
     * In mode 0 a network or conversion failure still posts CurrentDataUpdatedEvent, so
     * subscribers reread the store, which keeps its previous values. Other modes build an error
     * object and post nothing.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        when (mode) {
            0 -> run {
                val errorResults = BaseResults(false, -1, host.application.getString(R.string.errTxtJSException))
                EventBus.getDefault().post(CurrentDataUpdatedEvent())
            }

            else -> run {
                val errorResults = BaseResults(false, -1, host.application.getString(R.string.errTxtJSException))
            }
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        when (mode) {
            0 -> run {
                // The parsed body is cast to a nullable GetCurrentDataResults, so a null parse
                // skips the store writes and falls into the error branch even when the HTTP status
                // is a success.
                val results = RealmHelper.parseResponse(call, "call", response, "response") as GetCurrentDataResults?
                results?.statusCode = response.code()
                if (response.isSuccessful && results != null) {
                    var latitude = results.latitude
                    // Shorten the coordinate to about two decimal places
                    if (latitude.length > 5) {
                        // Index 4 holds the dot when the whole part has four characters, as in
                        // "-123.45678", which the next branch cuts to "-123.45". The length check
                        // above guarantees that index 4 exists.
                        val lengthFifthChar = latitude.substring(4, 5)
                        if (lengthFifthChar == ".") {
                            val lengthFirstChar = latitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                // minOf keeps a six-character value such as "-123.4" whole instead
                                // of reading past its end.
                                latitude = latitude.substring(0, minOf(7, latitude.length))
                            } else {
                                latitude = latitude.substring(0, 6)
                            }
                        } else {
                            // Here the dot is not at index 4: "-12.34567" is cut to six
                            // characters, "-12.34", and "12.34567" to five, "12.34". A one-digit
                            // whole part such as "9.123456" keeps three decimals, "9.123".
                            val lengthFirstChar = latitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                latitude = latitude.substring(0, 6)
                            } else {
                                latitude = latitude.substring(0, 5)
                            }
                        }
                    }
                    // A value with no dot after cutting is stored as "X". Examples are "123456",
                    // which becomes "12345", and an empty string.
                    if (!latitude.contains(".")) {
                        latitude = "X"
                    }
                    prefs.putString("current_latitude", latitude)
                    var longitude = results.longitude
                    // Shorten the coordinate to about two decimal places
                    if (longitude.length > 5) {
                        val lengthFifthChar = longitude.substring(4, 5)
                        if (lengthFifthChar == ".") {
                            val lengthFirstChar = longitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                longitude = longitude.substring(0, minOf(7, longitude.length))
                            } else {
                                longitude = longitude.substring(0, 6)
                            }
                        } else {
                            val lengthFirstChar = longitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                longitude = longitude.substring(0, 6)
                            } else {
                                // Unlike latitude, a positive longitude with the dot at index 3
                                // keeps six characters, so "123.45678" becomes "123.45" while
                                // "12.34567" still becomes "12.34".
                                longitude = longitude.substring(0, if (longitude.substring(3, 4) == ".") 6 else 5)
                            }
                        }
                    }
                    if (!longitude.contains(".")) {
                        longitude = "X"
                    }
                    prefs.putString("current_longitude", longitude)
                    // Order matters here: when the location text is empty, both coordinates just
                    // stored are overwritten with "X", so this branch never leaves coordinates
                    // stored without a location string.
                    if (results.txtLocation.isNotEmpty()) {
                        val locationString = results.txtLocation
                        prefs.setCurrentLocation(locationString.trim())
                    } else {
                        prefs.putString("current_latitude", "X")
                        prefs.putString("current_longitude", "X")
                    }
                    // These readings are passed to the store as parsed, with no trimming or
                    // checks.
                    prefs.setCurrentTotalEngineHours(results.engHours)
                    prefs.setCurrentElapsedEngineHours(results.elapsedEngineHours)
                    prefs.setCurrentOdometer(results.odometer)
                    prefs.setCurrentAccumulatedVehicleMiles(results.accumulatedVehicleMiles)
                    prefs.setCurrentDistanceSinceLastCoordinate(results.distanceSinceLastCoord)
                    if (prefs.isDriverEldCompliant() || prefs.isCurrentVehicleAllowedMalfunction()) {
                        // The clock check runs only for ELD-compliant drivers or vehicles allowed
                        // a malfunction; otherwise wrong_phone_time keeps its earlier value. abs
                        // makes the gap between results.time and System.currentTimeMillis count
                        // the same whether the phone is ahead or behind.
                        val minutesBetween = abs(
                            results.time - System.currentTimeMillis()
                        ) / 60000

                        // The test is strictly greater than 10: a gap of 660000 ms gives 11
                        // minutes and sets true, while 600000 ms gives 10 and sets false.
                        prefs.putBoolean(
                            "wrong_phone_time",
                            minutesBetween > 10
                        )
                    }
                    // Posted only after all store writes, so subscribers read the new values.
                    EventBus.getDefault().post(CurrentDataUpdatedEvent())
                } else {
                    // On an HTTP error or a null parse, the error body is decoded into BaseResults
                    // with a converter taken from a Retrofit instance built from ApiClient's
                    // shared builder.
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls(0))
                    var errorResults: BaseResults?
                    try {
                        // With no error body, the HTTP message becomes the error text. An
                        // IOException while converting uses the exception's message instead.
                        errorResults = response.errorBody()?.let { errorConverter.convert(it) }
                            ?: BaseResults(false, 0, response.message())
                    } catch (e: IOException) {
                        errorResults = BaseResults(false, 0, e.message)
                        errorResults.statusCode = 500
                    }
                    // Every path above assigns a non-null object, and its status code ends as the
                    // HTTP response code with isSuccess set to false.
                    errorResults!!.statusCode = response.code()
                    errorResults.isSuccess = false
                    // Mode 0 also posts the update event on an error reply, and the store is left
                    // unchanged.
                    EventBus.getDefault().post(CurrentDataUpdatedEvent())
                }
            }

            else -> run {
                // Any mode other than 0 repeats mode 0's parsing, trimming and store writes line
                // for line; only how each outcome ends differs.
                val results = RealmHelper.parseResponse(call, "call", response, "response") as GetCurrentDataResults?
                results?.statusCode = response.code()
                if (response.isSuccessful && results != null) {
                    var latitude = results.latitude
                    // Shorten the coordinate to about two decimal places
                    if (latitude.length > 5) {
                        val lengthFifthChar = latitude.substring(4, 5)
                        if (lengthFifthChar == ".") {
                            val lengthFirstChar = latitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                latitude = latitude.substring(0, minOf(7, latitude.length))
                            } else {
                                latitude = latitude.substring(0, 6)
                            }
                        } else {
                            val lengthFirstChar = latitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                latitude = latitude.substring(0, 6)
                            } else {
                                latitude = latitude.substring(0, 5)
                            }
                        }
                    }
                    if (!latitude.contains(".")) {
                        latitude = "X"
                    }
                    prefs.putString("current_latitude", latitude)
                    var longitude = results.longitude
                    // Shorten the coordinate to about two decimal places
                    if (longitude.length > 5) {
                        val lengthFifthChar = longitude.substring(4, 5)
                        if (lengthFifthChar == ".") {
                            val lengthFirstChar = longitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                longitude = longitude.substring(0, minOf(7, longitude.length))
                            } else {
                                longitude = longitude.substring(0, 6)
                            }
                        } else {
                            val lengthFirstChar = longitude.substring(0, 1)
                            if (lengthFirstChar == "-") {
                                longitude = longitude.substring(0, 6)
                            } else {
                                longitude = longitude.substring(0, if (longitude.substring(3, 4) == ".") 6 else 5)
                            }
                        }
                    }
                    if (!longitude.contains(".")) {
                        longitude = "X"
                    }
                    prefs.putString("current_longitude", longitude)
                    if (results.txtLocation.isNotEmpty()) {
                        val locationString = results.txtLocation
                        prefs.setCurrentLocation(locationString.trim())
                    } else {
                        prefs.putString("current_latitude", "X")
                        prefs.putString("current_longitude", "X")
                    }
                    prefs.setCurrentTotalEngineHours(results.engHours)
                    prefs.setCurrentElapsedEngineHours(results.elapsedEngineHours)
                    prefs.setCurrentOdometer(results.odometer)
                    prefs.setCurrentAccumulatedVehicleMiles(results.accumulatedVehicleMiles)
                    prefs.setCurrentDistanceSinceLastCoordinate(results.distanceSinceLastCoord)
                    if (prefs.isDriverEldCompliant() || prefs.isCurrentVehicleAllowedMalfunction()) {
                        val minutesBetween = abs(
                            results.time - System.currentTimeMillis()
                        ) / 60000

                        prefs.putBoolean(
                            "wrong_phone_time",
                            minutesBetween > 10
                        )
                    }
                    // Instead of posting an event, this branch writes the parsed results to the
                    // debug log under GET_DATA_TIMER.
                    Log.d("GET_DATA_TIMER", "GetCurrentDataEventOnTimer id: $results")
                } else {
                    // The error reply is decoded as in mode 0, but in this mode no event is posted
                    // and the store is left unchanged.
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls(0))
                    var errorResults: BaseResults?
                    try {
                        errorResults = response.errorBody()?.let { errorConverter.convert(it) }
                            ?: BaseResults(false, 0, response.message())
                    } catch (e: IOException) {
                        errorResults = BaseResults(false, 0, e.message)
                        errorResults.statusCode = 500
                    }
                    errorResults!!.statusCode = response.code()
                    errorResults.isSuccess = false
                }
            }
        }
    }
}
