/*
 * Holds the three views of the search toolbar, which are passed in at construction and fixed
 * afterwards.
 */
package layouts;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * ItemListBinding — the search toolbar included in a page: clear button, search input and cancel text.
 */
public final class ItemListBinding implements holder.BindingHolder {
    public final ImageButton clearButton;
    public final EditText searchInput;
    public final TextView cancelText;

    /**
     * Stores the views as given, without checking any of them for null.
     */
    public ItemListBinding(ImageButton clearButton, EditText searchInput, TextView cancelText) {
        this.clearButton = clearButton;
        this.searchInput = searchInput;
        this.cancelText = cancelText;
    }
}
