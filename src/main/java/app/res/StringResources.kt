package app.res

import com.bumptech.glide.e_2

/** The app's strings, read from its resources. */
object StringResources {
    @JvmStatic
    fun getString(id: Int): String = e_2.m().getString(id)

    @JvmStatic
    fun get(id: Int): String = getString(id)

    @JvmStatic
    fun string(id: Int): String = getString(id)

    @JvmStatic
    fun formatString(id: Int, vararg args: Any?): String = e_2.m().getString(id, *args)

    @JvmStatic
    fun format(id: Int, vararg args: Any?): String = formatString(id, *args)

    @JvmStatic
    fun getFormattedString(id: Int, vararg args: Any?): String = formatString(id, *args)
}
