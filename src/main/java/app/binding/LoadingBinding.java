/*
 * Keeps references to three views of a loading layout, passed in already found: a container, a
 * progress bar and a scrolling area. It exposes only these three, with no root accessor and no
 * inflate method.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;

/**
 * LoadingBinding — View Binding holder for a loading layout.
 */
public final class LoadingBinding implements holder.BindingHolder {
    public final NestedScrollView scrollContent;
    public final LinearLayout container;
    public final ProgressBar progressBar;

    public LoadingBinding(
            FrameLayout rootView,
            LinearLayout container,
            ProgressBar progressBar,
            NestedScrollView scrollContent) {
        this.container = container;
        this.progressBar = progressBar;
        this.scrollContent = scrollContent;
    }
}
