package app.currentdata

import app.event2.StatusEvent
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import java.io.IOException

/**
 * Retrofit callback whose kind picks the event. Kind 1 (edit form) posts StatusEvent with the
 * results on a 2xx response and with the error otherwise. Kind 2 (the change-events part of
 * ChangeAndAnnotateEvent) has no event and no subscriber, so it posts nothing.
 */
class ResponseCallback(private val kind: Int) : Callback<Any?> {

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        when (kind) {
            1 -> {
                val results = response.body() as BaseResults?
                results?.statusCode = response.code()
                if (response.isSuccessful) {
                    EventBus.getDefault().post(StatusEvent(results))
                } else {
                    EventBus.getDefault().post(StatusEvent(readErrorResults(response)))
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
            1 -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(StatusEvent(results))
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
