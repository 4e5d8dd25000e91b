// Stands in for Mapbox's map SDK (renderer): the SDK's JSON-like value (string, boolean,
// number, list or map) that styles, expressions and offline metadata are made of.
package com.mapbox.bindgen

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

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

    companion object {
        /** The value of JSON text, or an error when the text isn't JSON. */
        @JvmStatic
        fun fromJson(json: String): Expected<String, Value> = try {
            Expected.ofValue(of(JSONTokener(json).nextValue()))
        } catch (e: Exception) {
            Expected.ofError(e.message ?: "Invalid JSON")
        }

        private fun of(v: Any?): Value = when (v) {
            is JSONObject -> Value(HashMap(v.keys().asSequence().associateWith { of(v.get(it)) }))
            is JSONArray -> Value((0 until v.length()).map { of(v.get(it)) })
            is String -> Value(v)
            is Boolean -> Value(v)
            is Int, is Long -> Value((v as Number).toLong())
            is Number -> Value(v.toDouble())
            else -> throw IllegalArgumentException("Unsupported JSON value $v")
        }
    }
}
