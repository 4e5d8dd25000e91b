/*
 * Binds the web page layout. inflate inflates it, wraps the loading panel (layout and progress
 * bar) in a ToolbarBinding and the error panel (layout, text and retry button) in an ErrorBinding,
 * then stores both with the WebView. getRoot returns the root ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velvefen.hikely.R;

/**
 * WebBinding — View Binding holder for a WebView layout.
 */
public final class WebBinding implements holder.BindingHolder {
    public final ConstraintLayout rootView;
    public final WebView webView;
    /**
     * contentBinding holds the loading panel's views, and toolbar holds the error panel's views,
     * as inflate builds them.
     */
    public final appbar.ToolbarBinding contentBinding;
    public final appbar.ErrorBinding toolbar;

    public WebBinding(
            ConstraintLayout rootView,
            appbar.ToolbarBinding contentBinding,
            appbar.ErrorBinding toolbar,
            WebView webView) {
        this.rootView = rootView;
        this.contentBinding = contentBinding;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /** Inflates R.layout.fragment_web_page: the web view over its loading and error panels. */
    public static WebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_web_page, parent, attachToParent);
        // Both panel bindings are built from lookups on the same root before the WebView itself is
        // looked up.
        return new WebBinding(
                (ConstraintLayout) root,
                new appbar.ToolbarBinding(root.findViewById(R.id.loading_layout), root.findViewById(R.id.loading_progress)),
                new appbar.ErrorBinding(root.findViewById(R.id.error_layout), root.findViewById(R.id.error_text), root.findViewById(R.id.retry_button)),
                root.findViewById(R.id.web_view));
    }
}
