package app.gpx;

/**
 * Holds a TrailFragment for later use.
 */
public final class FragmentRef {

    public final TrailFragment fragment;

    public FragmentRef(TrailFragment fragment) {
        this.fragment = fragment;
    }
}
