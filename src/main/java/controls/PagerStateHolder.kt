/*
 * It has a single abstract method, so callers can pass a lambda for update(force).
 */
package controls

/** Brings a pager's pages up to date; CallbackDispatcher (kind 4 and up) asks for it on every page and scroll-state change. */
fun interface PagerStateHolder {
    fun update(force: Boolean)
}
