/*
 * Page callback for a PhotoViewerFragment. Each selected page updates the fragment's counter with
 * the position and list size, then triggers preloadPhotos for that position.
 */
package app.trail;

import java.util.List;

/**
 * ViewPager 页面监听器
 */
public final class ListPageChangeListener extends androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback {
    
    public final PhotoViewerFragment owner;
    /**
     * Stored as Object and cast back to List on every page change.
     */
    public final Object items;
    
    public ListPageChangeListener(PhotoViewerFragment owner, List items) {
        this.owner = owner;
        this.items = items;
    }
    
    @Override
    public final void onPageSelected(int position) {
        owner.showPageCounter(position, ((List) items).size());
        owner.preloadPhotos(owner, (List) items, position);
    }
}
