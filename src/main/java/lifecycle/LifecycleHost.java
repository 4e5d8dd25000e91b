package lifecycle;

import androidx.lifecycle.LifecycleOwner;

import androidx.savedstate.SavedStateRegistry;

/**
 * Lifecycle owner that also hands out its saved-state registry through getRegistry.
 */
public interface LifecycleHost extends LifecycleOwner {
    SavedStateRegistry getRegistry();
}
