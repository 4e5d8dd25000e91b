package app.navigate

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards every value to the wrapped function; kind tells the wrapped lambdas apart
class CallbackWrapper(private val callback: (Any?) -> Unit, private val kind: Int) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        this.callback.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hash follow only the wrapped function, so two wrappers around the same
        // lambda with different kinds count as equal, which lets LiveData removeObserver find
        // them.
        return other is Observer<*> && other is FunctionAdapter && this.callback == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> {
        return this.callback
    }

    override fun hashCode(): Int = this.callback.hashCode()
}
