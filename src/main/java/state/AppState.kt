/*
 * flag reads CallbackExecutor.loggedIn on each access; current() gives the held value, which is
 * null until one is set.
 */
package state

import androidx.lifecycle.LiveData
import app.boundary.CallbackExecutor

/** App-wide state the pages check: [flag] is whether a user is signed in. */
object AppState {
    val flag: LiveData<Boolean> get() = CallbackExecutor.loggedIn
}

/** The value now held, null before any. */
fun <T> LiveData<T>.current(): T? = value
