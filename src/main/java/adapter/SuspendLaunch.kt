package adapter

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches a coroutine body written as a SuspendLambda class (a (scope, continuation) function). */
@Suppress("UNCHECKED_CAST")
internal fun CoroutineScope.launch(context: CoroutineContext, block: Function2<*, *, *>): Job =
    launch(context, block = block as suspend CoroutineScope.() -> Unit)
