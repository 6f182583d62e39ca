/*
 * Turns the outcome of a Retrofit call into a greenrobot EventBus event, and the constructor's
 * kind chooses which event class is built. Retrofit calls onResponse for any HTTP reply and
 * onFailure when no reply arrived. onResponse parses the body with RealmHelper.parseResponse and
 * stamps the HTTP code on it. On a non-2xx reply it decodes the error body into BaseResults.
 * Successes and network failures go to the default bus, and HTTP errors go to whatever
 * RealmHelper.getErrorBus returns (kind 0 excepted). Kinds 0 and 5 post sticky events in both
 * callbacks, while the other kinds post ordinary ones.
 */
package app.currentdata

import app.event2.AddFuelCostFinishedEvent
import app.event2.DeleteFuelCostFinishedEvent
import app.event2.ErrorNotifyEvent
import app.event2.ErrorResultEvent
import app.event2.FindCarrierFinishedEvent
import app.event2.SendLogsFinishedEvent
import app.event2.SendLogsResultEvent
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.AddFuelCostResults
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.FindCarrierResults
import com.braneto.gooddealgps.network.retrofit.results.SendLogsByWebServicesResults
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import java.io.IOException

/**
 * kind selects the branch in both callbacks: 0 FindCarrierFinishedEvent, 1
 * AddFuelCostFinishedEvent, 2 DeleteFuelCostFinishedEvent, 3 ErrorResultEvent, 4
 * SendLogsFinishedEvent, 5 SendLogsResultEvent, and any other value, negative ones included,
 * ErrorNotifyEvent. owner is read only in onFailure, for string resources.
 */
class CarrierFuelCallback(private val owner: ApiEventHandler, private val kind: Int): Callback<Any?> {

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        when(kind) {
            //find carrier
            0-> {
                // An as-cast to a nullable type lets null through, but a non-null object of
                // another class throws ClassCastException. So kind 0 must be paired only with a
                // call whose parsed result is FindCarrierResults.
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as FindCarrierResults?
                results?.statusCode = response.code()
                // isSuccessful means an HTTP code of 200 to 299. Any other reply, 3xx included,
                // takes the error path.
                if (response.isSuccessful){
                    // Kind 0 sends both success and error through postSticky and does not consult
                    // getErrorBus.
                    EventBus.getDefault().postSticky(FindCarrierFinishedEvent(results, null))
                } else {
                    // A new Retrofit is built from the shared builder on every error reply, only
                    // to get a converter that decodes the raw error body as BaseResults.
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        // The !! requires an unsuccessful reply to carry an error body. A null
                        // body throws NullPointerException, which is not an IOException and so
                        // escapes this try.
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        // When the body cannot be read or decoded, a failed BaseResults holding
                        // the exception message is built instead and marked with status 500.
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    // Only kind 0 overwrites the status with the real HTTP code, so the
                    // IOException path reports it too. For example, a 404 whose body fails to
                    // decode is posted with statusCode 404, not 500.
                    resErr?.statusCode = response.code()
                    EventBus.getDefault().postSticky(FindCarrierFinishedEvent(null, resErr))
                }
            }
            //addfuelcost
            1-> {
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as AddFuelCostResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    // This is an ordinary post, so only subscribers registered at this moment
                    // receive the event. EventBus keeps sticky events for later subscribers, and
                    // kinds 0 and 5 use those.
                    EventBus.getDefault().post(AddFuelCostFinishedEvent(results, null))
                } else {
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    // Unlike kind 0, statusCode is not reset to response.code() here. A decoded
                    // error keeps what the converter set, and the IOException path keeps 500, so a
                    // 404 with an unreadable body reaches subscribers as 500.
                    RealmHelper.getErrorBus(resErr, response).post(AddFuelCostFinishedEvent(null, resErr))
                }
            }
            //delete fuelcost
            2->{
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().post(DeleteFuelCostFinishedEvent(results))
                } else {
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    RealmHelper.getErrorBus(resErr, response).post(DeleteFuelCostFinishedEvent(resErr))
                }
            }

            //Error results
            3->{
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().post(ErrorResultEvent(results))
                } else {
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    RealmHelper.getErrorBus(resErr, response).post(ErrorResultEvent(resErr))
                }
            }

            // Send Logs
            4-> {
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as SendLogsByWebServicesResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().post(SendLogsFinishedEvent(results))
                } else {
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    // The event carries null instead of resErr, although resErr still goes to
                    // getErrorBus. Subscribers therefore get the same SendLogsFinishedEvent(null)
                    // for an HTTP error as for a network failure.
                    RealmHelper.getErrorBus(resErr, response).post(SendLogsFinishedEvent(null))
                }
            }

            5-> {
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as SendLogsByWebServicesResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().postSticky(SendLogsResultEvent(results))
                } else {
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    // postSticky is called on the getErrorBus result here, matching the success call.
                    RealmHelper.getErrorBus(resErr, response).postSticky(SendLogsResultEvent(null))
                }
            }
            // Error results
            else->{
                // Every kind outside 0 to 5 lands here, and the reply is cast to plain
                // BaseResults.
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().post(ErrorNotifyEvent(results))
                } else {
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    RealmHelper.getErrorBus(resErr, response).post(ErrorNotifyEvent(resErr))
                }
            }
        }
    }

    /**
     * t is never read, so every cause of failure produces the same localized networkError text.
     * The second argument is -1 here, unlike the 0 used when an error body fails to decode.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        when(kind) {
            0 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().postSticky(FindCarrierFinishedEvent(null, results))
            }

            1 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(AddFuelCostFinishedEvent(null, results))
            }

            2 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(DeleteFuelCostFinishedEvent(results))
            }

            3 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(ErrorResultEvent(results))
            }

            4 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                // The event carries null, as on kind 4's HTTP error path.
                EventBus.getDefault().post(SendLogsFinishedEvent(null))
            }

            5 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                // This is sticky like kind 5's other posts, so a subscriber that registers later
                // still receives SendLogsResultEvent(null).
                EventBus.getDefault().postSticky(SendLogsResultEvent(null))
            }

            else -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(ErrorNotifyEvent(results))
            }
        }
    }


}
