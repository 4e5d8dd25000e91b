package com.velvefen.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import model.Trail

object `Trail$Companion` {
    @JvmStatic
    fun idToCode(id: String): String {
        // An id shorter than 2 characters has no second or second-to-last character, so it maps to
        // "xx".
        if (id.length < 2) return "xx"
        // This uses the second character and the second-to-last one, in lowercase. For example,
        // "aBcDeF" gives "be", and "ab" gives "ba".
        return "${id[1]}${id[id.length - 2]}".lowercase()
    }

    @JvmStatic
    fun datePrefix(date: String): String {
        // This returns the first 10 characters, which is the length of a "yyyy-MM-dd" prefix. Any
        // shorter input gives "".
        return if (date.length >= 10) date.substring(0, 10) else ""
    }

    @JvmStatic
    fun formatDateTime(date: Date): String {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Output uses the device's default locale.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return format.format(date)
    }

    fun serializer(): KSerializer<Trail> = `Trail$$serializer`
}
