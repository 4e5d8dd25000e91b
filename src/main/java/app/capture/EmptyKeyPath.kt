package app.capture

import com.bumptech.glide.f_2
import kotlin.jvm.internal.h

object EmptyKeyPath : f_2() {
    /**
     * Setting a null value on the empty path changes nothing and returns the same object.
     */
    override fun x(key: h, value: String?): f_2 =
        value?.let { KeyPath(key, it, this) } ?: this

    override fun toString(): String = "{}"
}
