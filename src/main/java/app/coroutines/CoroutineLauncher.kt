/*
 * Static wrappers around CoroutineScope.launch for Java-style callers; both return the Job so
 * callers can cancel it.
 */
package app.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Starts coroutines in a given scope, for callers that hold the block as an object. */
object CoroutineLauncher {
    /**
     * Uses the scope's own context and the default start.
     */
    @JvmStatic
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    /**
     * Starts [block] in [scope] with [context] added when given; [defaults] marks the arguments
     * the caller left out (only a null context matters here).
     */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend (CoroutineScope) -> Unit, defaults: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { block(this) }
}
