/*
 * Wraps a function as a LiveData Observer. Equality and hash follow the wrapped function, so two
 * wrappers of the same function count as one observer.
 */
package app.map.search

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class SwitchObserver(
    val function: (Any?) -> Any?,
    val kind: Int
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return function == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int =
        function.hashCode()
}
