/*
 * Adapts a function to LiveData's Observer, calling it with every emitted value.
 */
package app.observer

import androidx.lifecycle.Observer

/** Hands each value a LiveData emits to [block]; [kind] names the adapted callback. */
class ObserverAdapter<T>(private val block: (T) -> Unit, val kind: Int) : Observer<T> {
    override fun onChanged(value: T) = block(value)
}
