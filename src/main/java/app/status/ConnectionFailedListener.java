package app.status;

/**
 * Receives the ConnectionResult of a failed connection attempt.
 */
public interface ConnectionFailedListener {
    void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult);
}
