package app.event2

import com.braneto.gooddealgps.network.retrofit.request.body.EditDVIRBody
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.EditDVIRResults

/**
 * Event for a finished edit-DVIR request, holding the request body,
 * the [EditDVIRResults] and the error results.
 */
class EditDVIRFinishedEvent(
    val editDVIRBody: EditDVIRBody,
    val result: EditDVIRResults?,
    val errorResults: BaseResults?
) {
    /**
     * Prints all three fields. A null result or errorResults appears as "null".
     */
    override fun toString(): String =
        "EditDVIRFinishedEvent(editDVIRBody=$editDVIRBody, result=$result, errorResults=$errorResults)"
}
