package app.status;

/**
 * Holds one shared LogConfig created with its no-argument constructor.
 */
public interface Defaults {
    LogConfig DEFAULT = new LogConfig();
}
