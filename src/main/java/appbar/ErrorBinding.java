/*
 * Holds the three views of the error panel, each public, final and set once in the constructor.
 * Implementing holder.BindingHolder lets it go wherever that type is expected.
 */
package appbar;

import android.view.View;
import android.widget.TextView;

/**
 * The error panel of a web page: its message and the button that loads the page again.
 */
public final class ErrorBinding implements holder.BindingHolder {
    public final View errorLayout;
    public final TextView errorText;
    public final View retryButton;

    public ErrorBinding(View errorLayout, TextView errorText, View retryButton) {
        this.errorLayout = errorLayout;
        this.errorText = errorText;
        this.retryButton = retryButton;
    }
}
