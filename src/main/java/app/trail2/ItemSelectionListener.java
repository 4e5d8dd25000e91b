/*
 * Selection listener that maps a picked position to the first value of the matching Pair in its
 * list and passes that value to the callback.
 */
package app.trail2;

import android.view.View;
import android.widget.AdapterView;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class ItemSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final Function1 callback;
    public final List items;

    public ItemSelectionListener(Function1 dispatchfunction, List list) {
        callback = dispatchfunction;
        items = list;
    }

    @Override
    public final void onItemSelected(android.widget.AdapterView adapterview, android.view.View view, int i, long l) {
        // Position i must index into the list. The nothing-selected event is ignored.
        callback.invoke(((Pair) items.get(i)).getFirst());
    }

    @Override
    public final void onNothingSelected(android.widget.AdapterView adapterview) {}
}
