/*
 * As a fun interface it can be given as a Kotlin lambda.
 */
package callbacks

/** Told a value when it arrives: a result, a list of picked items, or nothing at all. */
fun interface ValueListener {
    fun onValue(value: Any?)
}
