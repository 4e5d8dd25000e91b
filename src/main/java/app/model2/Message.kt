/*
 * Holds one message string; data-class equality and hashing use it.
 */
package app.model2

data class Message(
    val message: String,
)
