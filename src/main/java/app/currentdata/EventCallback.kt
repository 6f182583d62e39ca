/*
 * Converts Retrofit call outcomes into EventBus events, and kind chooses among seven event
 * classes, with CancelEvent for any other value. onResponse parses the body with
 * RealmHelper.parseResponse and records the HTTP code. A 2xx reply is posted on the default bus.
 * Any other reply has its error body decoded into BaseResults by a converter from
 * ApiClient.retrofitBuilder and is posted on the bus that RealmHelper.getErrorBus returns.
 * onFailure posts to the default bus, and in most kinds the event holds a BaseResults with the
 * localized networkError text. Every event here goes through post, never postSticky, so only
 * subscribers registered at that moment receive it.
 */
package app.currentdata

import app.event2.CancelEvent
import app.event2.CreateAccountFinishedEvent
import app.event2.ErrorBodyEvent
import app.event2.ErrorOnlyEvent
import app.event2.GetFuelCostsFinishedEvent
import app.event2.GetLastDutyStatusFinishedEvent
import app.event2.ReportEvent
import app.event2.SendLogsFinishedEvent
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.CreateAccountResults
import com.braneto.gooddealgps.network.retrofit.results.GetFuelCostsResults
import com.braneto.gooddealgps.network.retrofit.results.GetLastDutyStatusEventResults
import com.braneto.gooddealgps.network.retrofit.results.SendLogsByWebServicesResults
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import java.io.IOException

/**
 * kind maps 0 to ErrorBodyEvent, 1 to CreateAccountFinishedEvent, 2 to GetFuelCostsFinishedEvent,
 * 3 to ReportEvent, 4 to ErrorOnlyEvent, 5 to SendLogsFinishedEvent, 6 to
 * GetLastDutyStatusFinishedEvent, and anything else to CancelEvent. The caller must pair each kind
 * with a call whose parsed result matches that branch's cast, because an as-cast of a non-null
 * value of another class throws ClassCastException. owner is read only in onFailure.
 */
class EventCallback(private val owner: ApiEventHandler, private val kind: Int): Callback<Any?> {

    /**
     * Two-argument events get the parsed result first and null second on success, and null first
     * with the decoded error second on an HTTP error. One-argument events carry whichever
     * BaseResults applies.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        when(kind) {
            0-> {
                // The cast targets BaseResults itself, so any BaseResults instance, any subclass
                // instance, or null passes it.
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().post(ErrorBodyEvent(results))
                } else {
                    // The converter is rebuilt for every error reply. Building it needs nothing
                    // from this call, only the shared ApiClient.retrofitBuilder.
                    val retrofit = ApiClient.retrofitBuilder.build()
                    val errorConverter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    var resErr: BaseResults? = null
                    try {
                        // A body that cannot be read or decoded raises IOException, which is
                        // caught below. A null error body throws from !! instead and escapes the
                        // callback.
                        resErr = errorConverter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        // In every kind of this class the fallback error keeps statusCode 500,
                        // because the error path never resets it to response.code(). For example,
                        // a 503 with an unreadable body is reported as 500.
                        resErr = BaseResults(false, 0, e.message)
                        resErr!!.statusCode = 500
                    }
                    // getErrorBus picks the error target from the error and the response, while
                    // success always goes through EventBus.getDefault().
                    RealmHelper.getErrorBus(resErr, response).post(ErrorBodyEvent(resErr))
                }
            }
            1->{
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as CreateAccountResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    // The parsed result goes in the first slot with null in the error slot. The
                    // error path swaps them, so subscribers tell the outcome by which slot is
                    // non-null, unless parsing itself returned null.
                    EventBus.getDefault().post(CreateAccountFinishedEvent(results, null))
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
                    RealmHelper.getErrorBus(resErr, response).post(CreateAccountFinishedEvent(null, resErr))
                }
            }
            2->{
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as GetFuelCostsResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    // The same two-slot layout applies here: GetFuelCostsResults first on success,
                    // and the decoded BaseResults second on an HTTP error.
                    EventBus.getDefault().post(GetFuelCostsFinishedEvent(results, null))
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
                    RealmHelper.getErrorBus(resErr, response).post(GetFuelCostsFinishedEvent(null, resErr))
                }
            }
            //report
            3->{
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().post(ReportEvent(results))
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
                    // ReportEvent takes one argument, so success and error both arrive as a
                    // BaseResults. Subscribers must read its fields, such as statusCode, to tell
                    // them apart.
                    RealmHelper.getErrorBus(resErr, response).post(ReportEvent(resErr))
                }
            }

            4->{
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    // The same event class carries success, HTTP error and network failure alike.
                    // Only the BaseResults fields differ among them.
                    EventBus.getDefault().post(ErrorOnlyEvent(results))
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
                    RealmHelper.getErrorBus(resErr, response).post(ErrorOnlyEvent(resErr))
                }
            }
            // Send Logs
            5-> {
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
                    // The event carries null instead of resErr, the same event onFailure posts for
                    // kind 5. Subscribers therefore see a null result for both HTTP errors and
                    // network failures.
                    RealmHelper.getErrorBus(resErr, response).post(SendLogsFinishedEvent(null))
                }
            }
            // GetLastDutyStatus
            6-> {
                // parseResponse must yield a GetLastDutyStatusEventResults or null. statusCode is
                // set before the branch, so a successful result carries the HTTP code.
                val results = RealmHelper.parseResponse(call, "call", response, "response") as GetLastDutyStatusEventResults?
                results?.statusCode = response.code()
                if (response.isSuccessful) {
                    EventBus.getDefault().post(GetLastDutyStatusFinishedEvent(results, null))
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
                    // The error goes in the second slot, so a subscriber reading only the first
                    // slot sees null for every failed reply.
                    RealmHelper.getErrorBus(resErr, response).post(GetLastDutyStatusFinishedEvent(null, resErr))
                }
            }
            else->{
                // Any kind outside 0 to 6 ends here, so a mistyped kind posts CancelEvent without
                // raising an error.
                val results =
                    RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful){
                    EventBus.getDefault().post(CancelEvent(results))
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
                    RealmHelper.getErrorBus(resErr, response).post(CancelEvent(resErr))
                }
            }
        }
    }

    /**
     * Retrofit calls this when no HTTP reply was obtained. t is never read, so the message is the
     * localized networkError string whatever the cause. The second argument -1 differs from the 0
     * used when an error body cannot be decoded.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        when(kind) {
            0 -> {
                // These failure events always go to the default bus, never through getErrorBus,
                // even though HTTP errors of the same kind may go elsewhere.
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(ErrorBodyEvent(results))
            }

            1 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(CreateAccountFinishedEvent(null, results))
            }

            2 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(GetFuelCostsFinishedEvent(null, results))
            }

            3 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(ReportEvent(results))
            }

            4 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(ErrorOnlyEvent(results))
            }

            5 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                // The event carries null, matching kind 5's HTTP error path.
                EventBus.getDefault().post(SendLogsFinishedEvent(null))
            }

            6 -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                EventBus.getDefault().post(GetLastDutyStatusFinishedEvent(null, results))
            }

            else -> {
                val results = BaseResults(false, -1, owner.application.getString(R.string.networkError))
                // Unknown kinds report a network failure as a CancelEvent holding the networkError
                // result, the same event class as the else branch of onResponse.
                EventBus.getDefault().post(CancelEvent(results))
            }
        }
    }


}
