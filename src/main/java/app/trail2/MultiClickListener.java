/*
 * Click listener shared by two kinds of view. Selectors 0 and 1 toggle a trail list in a selection
 * adapter, and other values report an image click from a gallery. source and target are untyped
 * and are cast per selector, so they must match it.
 */
package app.trail2;

import android.view.View;

import kotlin.jvm.functions.Function2;
import app.model.TrailList;
import com.velvefen.ui.widget.ImageGalleryView;

public final class MultiClickListener implements android.view.View.OnClickListener {
    public final int selector;
    public final Object source;
    public final Object target;
    public final int index;

    public MultiClickListener(int index, int selector, Object source, Object target) {
        this.selector = selector;
        this.source = source;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (selector) {
            case 0:
                TrailSelectAdapter trailselectadapter = (TrailSelectAdapter) source;
                trailselectadapter.onItemToggle.invoke((TrailList) target);
                // After the toggle callback runs, marks only the row at index as changed, with no
                // payload.
                trailselectadapter.notifyItemRangeChanged(index, 1, null);
                break;

            case 1:
                TrailSelectAdapter trailselectadapter1 = (TrailSelectAdapter) source;
                trailselectadapter1.onItemToggle.invoke((TrailList) target);
                trailselectadapter1.notifyItemRangeChanged(index, 1, null);
                break;

            default:
                // The gallery listener is optional: with none set the click does nothing,
                // otherwise it receives the image string and the boxed index.
                Function2 callback = ((ImageGalleryView) source).imageClickListener;
                if (callback != null) {
                    callback.invoke((String) target, Integer.valueOf(index));
                    break;
                }
                break;
        }
    }
}
