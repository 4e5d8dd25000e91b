/*
 * Holds the main activity's five views so callers use fields instead of repeated id lookups.
 * inflate builds the layout with no parent, so the caller must attach root itself, then resolves
 * each child once; the constructor only stores what it is given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.velvefen.hikely.R;

/**
 * MainBinding — View Binding holder for the main screen layout.
 */
public final class MainBinding {
    public final View root;
    public final FrameLayout container;
    public final BottomNavigationView navigation;
    public final ExtendedFloatingActionButton fab;
    public final ProgressBar loadingView;

    public MainBinding(View root, FrameLayout container, BottomNavigationView navigation,
            ExtendedFloatingActionButton fab, ProgressBar loadingView) {
        this.root = root;
        this.container = container;
        this.navigation = navigation;
        this.fab = fab;
        this.loadingView = loadingView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // Each findViewById type is taken from the matching constructor parameter, so a view of
        // the wrong class throws ClassCastException here, while a missing id is simply stored as
        // null.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        return new MainBinding(root, root.findViewById(R.id.main_container), root.findViewById(R.id.navigation),
                root.findViewById(R.id.fab), root.findViewById(R.id.loading_view));
    }
}
