/*
 * An immutable holder of the single record kind passed to its constructor.
 */
package cache;

/**
 * The archive model's (app.model3.Config) record holder, made with its record kind.
 */
public final class Cache {
    public final int kind;

    public Cache(int kind) {
        this.kind = kind;
    }
}
