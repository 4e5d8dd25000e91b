/*
 * index is mutable so the heap can record each move of the entry.
 */
package scheduling

/** An entry of app.geo.AlertBuilder's time-ordered heap: due [time] and its slot, -1 when out of the heap. */
interface HeapNode {
    val time: Long
    var index: Int
}
