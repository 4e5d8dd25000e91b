/*
 * Runs a one-time step just before the next frame is drawn: the listener first removes itself from
 * the view's tree observer, then, only when the behavior's field a equals expandedId, calls the
 * behavior's w with the target as a View, the stored view and a value read from the target as a
 * FloatingActionButton.
 */
package app.animation;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expandable.ExpandableView;

public final class ExpandOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View view;
    public final ExpandableView target;
    public final int expandedId;

    public ExpandOnPreDrawListener(ExpandableBehavior behavior,
            View view,
            int expandedId,
            ExpandableView target) {
        this.behavior = behavior;
        this.view = view;
        this.expandedId = expandedId;
        this.target = target;
    }

    @Override
    public boolean onPreDraw() {
        View dependency = view;
        dependency.getViewTreeObserver().removeOnPreDrawListener(this);
        if (behavior.a == expandedId) {
            // The target must be a FloatingActionButton here, or this cast throws
            // ClassCastException.
            FloatingActionButton fab = (FloatingActionButton) target;
            behavior.w((View) target, dependency, fab.o.a, false);
        }
        // Returning false cancels the current draw pass.
        return false;
    }
}
