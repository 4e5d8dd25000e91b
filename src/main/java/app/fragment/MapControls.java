package app.fragment;

import android.view.View;
import android.widget.RadioGroup;

/**
 * The navigate screen's map controls card: the card and its map-style choice.
 */
public final class MapControls implements holder.BindingHolder {
    public final View root;
    public final RadioGroup styleGroup;

    public MapControls(View root, RadioGroup styleGroup) {
        this.root = root;
        this.styleGroup = styleGroup;
    }
}
