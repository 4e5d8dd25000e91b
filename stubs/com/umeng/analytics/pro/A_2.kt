// Stand-in for UMeng's analytics SDK (not served): the string and hash helpers that the app's code
// calls under this name.
package com.umeng.analytics.pro

object A_2 {
    @JvmStatic
    fun i(a: String, b: String): String = a + b

    @JvmStatic
    fun u(a: String, b: Any?): String = a + b

    @JvmStatic
    fun j(a: String, b: String, c: String): String = a + b + c

    /** One step of a generated hashCode: (hash + the double's hash) * factor. */
    @JvmStatic
    fun d(hash: Int, factor: Int, value: Double): Int = (hash + value.hashCode()) * factor

    @JvmStatic
    fun m(sb: StringBuilder, a: String, b: String): String = sb.append(a).append(b).toString()

    /** A builder holding a, the long, then b (the start of a generated toString). */
    @JvmStatic
    fun n(a: String, value: Long, b: String): StringBuilder = StringBuilder(a).append(value).append(b)

    /** The number after its prefix ("#" and 12 give "#12"). */
    @JvmStatic
    fun g(value: Int, prefix: String): String = prefix + value

    /** The builder's text with the int and then b appended (the end of a generated toString). */
    @JvmStatic
    fun l(sb: StringBuilder, value: Int, b: String): String = sb.append(value).append(b).toString()
}
