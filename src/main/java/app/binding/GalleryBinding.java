/*
 * Subclasses pass their gallery view to the constructor. The field is final, so it stays that view
 * for the binding's whole life.
 */
package app.binding;

import com.velvefen.ui.widget.ImageGalleryView;

/** A page binding that holds an image gallery (the trail page's photos). */
public abstract class GalleryBinding implements holder.BindingHolder {
    public final ImageGalleryView gallery;

    protected GalleryBinding(ImageGalleryView gallery) {
        this.gallery = gallery;
    }
}
