/*
 * Exposes an error code and whether the attempt succeeded.
 */
package app.status;

public interface ConnectionResult {
    int getErrorCode();
    boolean isSuccess();
}
