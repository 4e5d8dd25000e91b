/*
 * Immutable status code and body text, as built by Http3Request from a response.
 */
package app.location2

data class TextResponse(
    val code: Int,
    val body: String
)
