/*
 * Deferred zoom task for a zoomable image: selector 0 runs the static fitImage on the view, and
 * any other value calls the view's fitToView.
 */
package app.trail2;

import com.velvefen.ui.widget.ZoomableImageView;

public final class ZoomRunnable implements Runnable {
    public final int selector;
    public final ZoomableImageView view;

    public ZoomRunnable(ZoomableImageView zoomableimageview, int i) {
        selector = i;
        view = zoomableimageview;
    }

    @Override
    public final void run() {
        switch(selector) {
            case 0:
                ZoomableImageView.fitImage(view);
                break;

            default:
                int i = ZoomableImageView.MODE_NONE;
                view.fitToView();
                break;
        }
    }
}
