package app.trail;

import android.widget.FrameLayout;

/**
 * The root of the binding must be a FrameLayout, or the cast fails.
 */
public final class GalleryViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final g.s_2 binding;

    public GalleryViewHolder(g.s_2 binding) {
        super((FrameLayout) binding.b);
        this.binding = binding;
    }
}
