/*
 * Holds one int value fixed at construction, with no equality or toString override.
 */
package app.scheduler;

public final class TaskMode {
    public final int value;

    public TaskMode(int i) {
        this.value = i;
    }
}
