/*
 * Click listener that passes its stored trail to the adapter's item-selected callback, unless the
 * enabled flag is set, in which case the click does nothing.
 */
package app.trail2;

import android.view.View;

import app.map.search.ResultAdapter;
import app.model.Trail;

public final class ActionClickListener implements android.view.View.OnClickListener {
    public final boolean enabled;
    public final ResultAdapter holder;
    public final Trail entry;
    public final int selector;

    public ActionClickListener(boolean flag, ResultAdapter resultadapter, Trail trail, int i) {
        selector = i;
        enabled = flag;
        holder = resultadapter;
        entry = trail;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Every selector value takes the same path, and the callback is cast to a one-argument
        // function, so getOnItemSelected must return one.
        switch(selector) {
            case 0:
                if(enabled)
                    break;
                ((kotlin.jvm.functions.Function1) holder.getOnItemSelected()).invoke(entry);
                break;

            default:
                if(enabled)
                    break;
                ((kotlin.jvm.functions.Function1) holder.getOnItemSelected()).invoke(entry);
                break;
        }
    }
}
