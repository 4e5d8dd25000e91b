/*
 * Clients are held weakly, so a cleared reference means that client has been garbage collected.
 */
package registry

import client.DelegateClient
import java.lang.ref.WeakReference

/** Holds a delegate provider and the clients made for it. */
class DelegateHolder(val delegateProvider: Any?) {
    val clients = ArrayList<WeakReference<DelegateClient>>()
}
