package app.trail2;

/**
 * Two tabs, MY_TRAILS and LISTS, with ordinals 0 and 1.
 */
public enum TrailsTab {
    MY_TRAILS, LISTS;

    private TrailsTab() {
    }
}
