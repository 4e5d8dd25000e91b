/*
 * A pair of untyped values that also serves as an IndexCallback by looking up the row in its
 * adapter.
 */
package app.common

import app.map.search.IndexCallback
import app.map.search.TrailAdapter

/**
 * Two values kept together ([first], [second]), e.g. a page's root and its list. Given a kind it is
 * also a row listener: kind 26 hands the trail at the clicked row of the [TrailAdapter] in [second]
 * to the callback in [first].
 */
class SharedHolder(val kind: Int, val first: Any?, val second: Any?, val flag: Boolean) : IndexCallback {
    /**
     * A plain pair: kind 0 and flag false.
     */
    constructor(first: Any?, second: Any?) : this(0, first, second, false)

    /**
     * kind is not checked: first must be a one-argument function and second a TrailAdapter, and
     * the index must be in range.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onSelect(i: Int) {
        (first as (Any?) -> Unit).invoke((second as TrailAdapter).items[i])
    }
}
