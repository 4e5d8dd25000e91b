/*
 * Holds an integer code and an arbitrary payload object, both set once in the constructor and
 * readable as public final fields.
 */
package app.navigate;

import app.result.StorageUtils;

public final class ResultHolder {
    public final int code;
    public final Object payload;

    public ResultHolder(int i, Object obj) {
        this.code = i;
        this.payload = obj;
    }

    private final void handlePause(StorageUtils result) {
    }

    private final void handleResume(StorageUtils result) {
    }

    private final void handleStart(StorageUtils result) {
    }

    private final void handleStop(StorageUtils result) {
    }
}
