// Stands in for Mapbox's map SDK (renderer): the SDK's JSON-like value (string, boolean,
// number, list or map) that styles, expressions and offline metadata are made of.
package com.mapbox.bindgen

open class Value private constructor(val contents: Any?, @Suppress("UNUSED_PARAMETER") tag: Unit) {
    constructor(value: String) : this(value, Unit)
    constructor(value: Boolean) : this(value, Unit)
    constructor(value: Long) : this(value, Unit)
    constructor(value: Double) : this(value, Unit)
    constructor(value: HashMap<String, Value>) : this(value, Unit)
    constructor(value: List<Value>) : this(value, Unit)

    override fun equals(other: Any?) = other is Value && other.contents == contents

    override fun hashCode() = contents?.hashCode() ?: 0

    /** JSON text of the value. */
    override fun toString(): String = when (val c = contents) {
        is String -> "\"" + c.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
        is List<*> -> c.joinToString(",", "[", "]")
        is Map<*, *> -> c.entries.joinToString(",", "{", "}") { "\"${it.key}\":${it.value}" }
        else -> c.toString()
    }
}
