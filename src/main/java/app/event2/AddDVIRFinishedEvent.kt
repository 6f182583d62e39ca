package app.event2

import com.braneto.gooddealgps.network.retrofit.request.body.AddDVIRBody
import com.braneto.gooddealgps.network.retrofit.results.AddDVIRResults
import com.braneto.gooddealgps.network.retrofit.results.BaseResults

/**
 * Event for a finished add-DVIR request, holding the request body,
 * the [AddDVIRResults] and the error result.
 */
class AddDVIRFinishedEvent(
    val addDVIRBody: AddDVIRBody,
    val result: AddDVIRResults?,
    val errorResult: BaseResults?
) {
    /**
     * Prints all three fields. A null result or errorResult appears as "null".
     */
    override fun toString(): String =
        "AddDVIRFinishedEvent(addDVIRBody=$addDVIRBody, result=$result, errorResult=$errorResult)"
}
