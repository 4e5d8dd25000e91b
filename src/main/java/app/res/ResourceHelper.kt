/*
 * One TypedValue shared by every look-up, so a caller must read it before the next look-up refills
 * it.
 */
package app.res

import android.util.TypedValue

/** A value holder that resource look-ups fill in and reuse. */
object ResourceHelper {
    @JvmField
    val tempValue = TypedValue()
}
