/*
 * Status values for a tracking process, including an error case.
 */
package app.navigate;

public enum TrackingState {
    LOADING,
    ACTIVE,
    STOPPED,
    ERROR
}
