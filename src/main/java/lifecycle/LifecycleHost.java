package lifecycle;

import androidx.lifecycle.v_2;

import binding.ToolbarBinding;

/**
 * Lifecycle owner that also hands out a ToolbarBinding through getRegistry.
 */
public interface LifecycleHost extends v_2 {
    ToolbarBinding getRegistry();
}
