/*
 * The two sources that the switch coroutines set into TrailViewModel.mutableMessage.
 */
package app.trail;

public enum PlaybackSource {
    LOCAL,
    REMOTE;
}
