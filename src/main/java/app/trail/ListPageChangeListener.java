package app.trail;

import java.util.List;

/**
 * ViewPager 页面监听器
 */
public final class ListPageChangeListener extends A0.m_2 {
    
    public final PhotoViewerDialog owner;
    public final Object items;
    
    public ListPageChangeListener(PhotoViewerDialog owner, List items) {
        this.owner = owner;
        this.items = items;
    }
    
    /**
     * Called when the page changes; the count and title both take the new position and the current
     * list size.
     */
    @Override
    public final void c(int position) {
        owner.updatePageCount(position, ((List) items).size());
        PhotoViewerDialog.updatePhotoTitle(owner, (List) items, position);
    }
}
