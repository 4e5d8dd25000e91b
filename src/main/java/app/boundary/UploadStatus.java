/*
 * Five upload stages: idle, waiting, uploading, then success or failure.
 */
package app.boundary;

public enum UploadStatus {
    IDLE,
    WAITING,
    UPLOADING,
    SUCCESS,
    FAILED
}
