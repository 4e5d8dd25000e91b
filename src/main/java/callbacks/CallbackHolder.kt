package callbacks

/** Keeps a pending completion callback; DispatchFunction(23, holder) reports a failure (false) to it. */
class CallbackHolder(var callback: ((Boolean) -> Unit)? = null)
