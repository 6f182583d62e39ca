/*
 * Immutable value holding one session identifier string, compared by data-class equality.
 */
package app.session

data class SessionDetails(
    val sessionId: String
)
