/*
 * Lists the four states a job can be in.
 */
package app.update;

public enum JobStatus {
    Unknown,
    Running,
    Success,
    Failed
}
