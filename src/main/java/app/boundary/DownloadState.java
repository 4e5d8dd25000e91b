/*
 * Four download states: undetermined, in progress, done or failed.
 */
package app.boundary;

public enum DownloadState {
    NotDetermined,
    Downloading,
    Downloaded,
    DownloadFailed
}
