package app.binding;

import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * WebBinding — View Binding holder for a WebView layout.
 */
public final class WebBinding implements holder.BindingHolder {
    /**
     * The root ConstraintLayout is not kept; only the web view and the two nested bindings are
     * reachable.
     */
    public final WebView webView;
    public final appbar.ToolbarBinding contentBinding;
    public final layouts.ItemListBinding toolbar;

    /**
     * rootView is accepted but discarded.
     */
    public WebBinding(
            ConstraintLayout rootView,
            appbar.ToolbarBinding contentBinding,
            layouts.ItemListBinding toolbar,
            WebView webView) {
        this.contentBinding = contentBinding;
        this.toolbar = toolbar;
        this.webView = webView;
    }
}
