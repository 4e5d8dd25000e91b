/*
 * Orders comparables in natural order when kind is 0 and in reverse for any other kind. reversed()
 * returns the opposite shared instance, ASCENDING or DESCENDING, rather than a new wrapping
 * comparator.
 */
package app.sort

import java.util.Comparator

class ComparableOrder(@JvmField val kind: Int) : Comparator<Comparable<Any>> {
    override fun compare(first: Comparable<Any>, second: Comparable<Any>): Int {
        val a = first
        val b = second
        return when (kind) {
            0 -> a.compareTo(b)
            else -> b.compareTo(a)
        }
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return when (kind) {
            0 -> DESCENDING
            else -> ASCENDING
        }
    }

    companion object {
        @JvmField
        val ASCENDING = ComparableOrder(0)

        @JvmField
        val DESCENDING = ComparableOrder(1)
    }
}
