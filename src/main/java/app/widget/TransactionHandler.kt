/*
 * Implementations carry out one call, given an untyped proxy and callback.
 */
package app.widget

/** A call made on a bound remote service: [proxy] is the service's client, [callback] hears the end. */
interface TransactionHandler {
    fun transact(proxy: Any?, callback: Any?)
}
