package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * WebBinding — View Binding holder for a WebView layout.
 */
public final class WebBinding implements holder.BindingHolder {
    public final ConstraintLayout root;
    public final WebView webView;
    public final appbar.ToolbarBinding contentBinding;
    public final appbar.ErrorBinding toolbar;

    public WebBinding(
            ConstraintLayout rootView,
            appbar.ToolbarBinding contentBinding,
            appbar.ErrorBinding toolbar,
            WebView webView) {
        this.root = rootView;
        this.contentBinding = contentBinding;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    /** The web page (R.layout.fragment_web_page). */
    public static WebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(com.velvefen.hikely.R.layout.fragment_web_page, parent, attachToParent);
        return new WebBinding((ConstraintLayout) root, new appbar.ToolbarBinding(root), new appbar.ErrorBinding(root),
                root.findViewById(com.velvefen.hikely.R.id.web_view));
    }
}
