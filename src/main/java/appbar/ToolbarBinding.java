/*
 * Pairs a page's loading panel with its progress bar so both are reached through one object; the
 * constructor sets the two final fields once and nothing reassigns them.
 */
package appbar;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The loading panel of a web page: shown while the page loads, with its progress.
 */
public final class ToolbarBinding implements holder.BindingHolder {
    public final View loadingLayout;
    public final ProgressBar progressBar;

    public ToolbarBinding(View loadingLayout, ProgressBar progressBar) {
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
    }
}
