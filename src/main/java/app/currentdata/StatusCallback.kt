package app.currentdata

import app.event2.ReassignDrivingFinishedEvent
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.ReassignDrivingResults
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import java.io.IOException

/**
 * Retrofit callback whose kind picks the event. Kind 2 (reassign driving) posts
 * ReassignDrivingFinishedEvent: (results, null) on a 2xx response, (null, error) otherwise. Kind 1
 * (the annotate part of ChangeAndAnnotateEvent) has no event and no subscriber, so it posts nothing.
 */
class StatusCallback(private val kind: Int) : Callback<Any?> {

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        when (kind) {
            2 -> {
                val results = response.body() as ReassignDrivingResults?
                results?.statusCode = response.code()
                if (response.isSuccessful) {
                    EventBus.getDefault().post(ReassignDrivingFinishedEvent(results, null))
                } else {
                    EventBus.getDefault().post(ReassignDrivingFinishedEvent(null, readErrorResults(response)))
                }
            }
            else -> return
        }
    }

    /**
     * A failure without any HTTP response is reported with error -1.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        when (kind) {
            2 -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(ReassignDrivingFinishedEvent(null, results))
            }
            else -> return
        }
    }

    // Converts the error body of a failed response; its status code is the response's.
    private fun readErrorResults(response: Response<Any?>): BaseResults? {
        val retrofit = ApiClient.retrofitBuilder.build()
        val converter: Converter<ResponseBody, BaseResults> =
            retrofit.responseBodyConverter(BaseResults::class.java, arrayOf<Annotation>())
        var errorResults: BaseResults?
        try {
            errorResults = converter.convert(response.errorBody()!!)
        } catch (e: IOException) {
            errorResults = BaseResults(false, 0, e.message)
            errorResults.statusCode = 500
        }
        errorResults?.statusCode = response.code()
        return errorResults
    }
}
