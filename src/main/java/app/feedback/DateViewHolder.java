/*
 * Recycler holder that keeps an EditListBinding and a date formatter for one row; the binding's
 * root must be a FrameLayout, since the constructor casts it.
 */
package app.feedback;

import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.ui.RecyclerItemHolder;

import editlist.EditListBinding;

public final class DateViewHolder extends RecyclerItemHolder {
    public final EditListBinding binding;
    public final SimpleDateFormat dateFormat;

    public DateViewHolder(EditListBinding itemFeedbackOverviewBinding) {
        super((FrameLayout) itemFeedbackOverviewBinding.root);
        this.binding = itemFeedbackOverviewBinding;
        // The pattern gives month-day and 24-hour time in the device locale, so 5 March 14:07
        // prints as 03-05 14:07.
        this.dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    }
}
