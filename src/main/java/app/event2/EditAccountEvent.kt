package app.event2

import com.braneto.gooddealgps.network.retrofit.request.body.EditAccountBody
import com.braneto.gooddealgps.network.retrofit.results.BaseResults

/**
 * Event for an edit-account request, holding the request body and the result.
 */
class EditAccountEvent(
    val editAccountBody: EditAccountBody,
    val result: BaseResults?
)
