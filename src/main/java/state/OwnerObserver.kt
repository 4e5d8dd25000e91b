package state

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner

/**
 * The observer a saved-state owner attaches to its lifecycle ([kind] 0): the saved-state library's
 * recreator of the owner's registered components, which the library keeps internal.
 */
fun OwnerObserver(kind: Int, owner: LifecycleOwner): LifecycleEventObserver =
    Class.forName("androidx.savedstate.Recreator")
        .getConstructor(SavedStateRegistryOwner::class.java)
        .newInstance(owner as SavedStateRegistryOwner) as LifecycleEventObserver
