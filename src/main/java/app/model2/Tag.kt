/*
 * Holds one tag string; data-class equality and hashing use it.
 */
package app.model2

data class Tag(
    val tag: String,
)
