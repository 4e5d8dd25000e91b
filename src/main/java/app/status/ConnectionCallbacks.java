/*
 * Callbacks for a connection becoming ready or being suspended with an int cause.
 */
package app.status;

public interface ConnectionCallbacks {
    void onConnected();

    void onConnectionSuspended(int cause);
}
