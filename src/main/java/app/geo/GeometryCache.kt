package app.geo

/** A map that keeps at most [capacity] entries, dropping the eldest (least recently used with accessOrder). */
class GeometryCache<K, V>(private val capacity: Int, loadFactor: Float, accessOrder: Boolean) :
    LinkedHashMap<K, V>(capacity, loadFactor, accessOrder) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > capacity
}
