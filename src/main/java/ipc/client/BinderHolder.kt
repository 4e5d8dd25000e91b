/*
 * Pairs a bound client with a proxy object that carries only the binder and its interface
 * descriptor.
 */
package ipc.client

import android.os.IBinder

/** A client bound to a remote service; [getService] is the service's proxy. */
interface BinderHolder {
    fun getService(): RemoteProxy
}

/** A remote service's binder and the interface descriptor written at the head of each call. */
class RemoteProxy(val remote: IBinder, val descriptor: String)
