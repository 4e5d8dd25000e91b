/*
 * Item holder that keeps a ToolbarBinding and uses its root as the item view; the root must be a
 * FrameLayout or the cast throws.
 */
package app.trail;

import android.widget.FrameLayout;

public final class GalleryViewHolder extends app.ui.RecyclerItemHolder {
    public final toolbar.ToolbarBinding binding;

    public GalleryViewHolder(toolbar.ToolbarBinding binding) {
        super((FrameLayout) binding.getRoot());
        this.binding = binding;
    }
}
