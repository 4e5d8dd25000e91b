/*
 * Stores the signature passed to the constructor in a public field that stays writable afterwards.
 */
package common;

/**
 * Base of the archive model's records (app.model3): keeps the record signature each one passes.
 */
public abstract class ModelBase {
    public int signature;

    public ModelBase(int signature) {
        this.signature = signature;
    }
}
