/*
 * Listens for hierarchy changes on a CoordinatorLayout and passes each event to the layout's own
 * mOnHierarchyChangeListener when one is set.
 */
package app.compat.coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

final public class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
	public final CoordinatorLayout layout;
	public HierarchyChangeForwarder(CoordinatorLayout layout) {
		this.layout = layout;
	}
	@Override
	public void onChildViewAdded(View parent, View child) {
		ViewGroup.OnHierarchyChangeListener listener = layout.mOnHierarchyChangeListener;
		if (listener != null) {
			listener.onChildViewAdded(parent, child);
		}
		return;
	}
	@Override
	public void onChildViewRemoved(View parent, View child) {
		// On removal, layout.q(2) runs before the external listener is notified.
		layout.q(2);
		ViewGroup.OnHierarchyChangeListener listener = layout.mOnHierarchyChangeListener;
		if (listener != null) {
			listener.onChildViewRemoved(parent, child);
		}
		return;
	}
}
