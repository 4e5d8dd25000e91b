/*
 * Callback for a TrailDetailFragment with two behaviours chosen by kind. Kind 0 restarts the image
 * gallery's auto-scroll countdown, and any other value opens the fragment's trail through
 * ListUtils.openTrack. Both return Unit.
 */
package app.trail;

import com.velvefen.ui.widget.ImageGalleryView;

import app.binding.GalleryBinding;
import app.cronet.ipc.ListUtils;
import app.model.Trail;

public final class GalleryAutoScrollAction implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final TrailDetailFragment owner;

    public GalleryAutoScrollAction(TrailDetailFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        TrailDetailFragment owner = this.owner;
        switch (kind) {
            case 0:
                int i = TrailDetailFragment.TYPE_UNSPECIFIED;
                holder.BindingHolder holder = owner.getBinding();
                // Without a binding nothing happens.
                if (holder != null) {
                    ImageGalleryView gallery = ((GalleryBinding) holder).gallery;
                    // Restarts only when auto-play is on and there are at least two items; with
                    // one or zero items there is nothing to scroll to.
                    if (gallery.autoPlay && gallery.getItemCount() > 1) {
                        gallery.stopAutoScroll();
                        if (gallery.getItemCount() > 1) {
                            // The runnable is posted autoPlayInterval milliseconds from now, after
                            // stopAutoScroll has run.
                            gallery.autoScrollHandler.postDelayed(gallery.autoScrollRunnable, gallery.autoPlayInterval);
                        }
                    }
                }
                return unit;
            default:
                Trail trail = owner.trail;
                // A null trail means nothing opens.
                if (trail != null) {
                    ListUtils.openTrack(owner.requireActivity(), trail);
                }
                return unit;
        }
    }
}
