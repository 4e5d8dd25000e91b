/*
 * Runnable that, when run, calls a two-argument callback with the stored key and a fixed Boolean
 * chosen by caseIndex. All three fields are final and set in the constructor, so each run of the
 * same task passes the same arguments. The callback's return value is discarded.
 */
package app.location2;

import kotlin.jvm.functions.Function2;

public final class BooleanCallbackTask implements Runnable {

    /**
     * Selects the Boolean handed to the callback; any value outside 0 to 10, negatives included,
     * falls to the default branch, which passes true.
     */
    public final int caseIndex;
    public final Function2<? super String, ? super Boolean, ?> callback;
    public final String key;

    public BooleanCallbackTask(Function2<? super String, ? super Boolean, ?> callback, String key, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
        this.key = key;
    }

    /** 执行任务 */
    @Override
    public final void run() {
        // Cases 2, 7, 8 and 10 pass false, and cases 0, 1, 3 to 6, 9 and default pass true. For
        // example, key "k" with caseIndex 7 calls callback("k", false), while caseIndex 11 calls
        // callback("k", true).
        switch (caseIndex) {
            case 0: {
                // The literal is boxed to Boolean to match the generic Function2 parameter type.
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
            case 1: {
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
            case 2: {
                Boolean result = false;
                this.callback.invoke(this.key, result);
                break;
            }
            case 3: {
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
            case 4: {
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
            case 5: {
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
            case 6: {
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
            case 7: {
                Boolean result = false;
                this.callback.invoke(this.key, result);
                break;
            }
            case 8: {
                Boolean result = false;
                this.callback.invoke(this.key, result);
                break;
            }
            case 9: {
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
            case 10: {
                Boolean result = false;
                this.callback.invoke(this.key, result);
                break;
            }
            default: {
                Boolean result = true;
                this.callback.invoke(this.key, result);
                break;
            }
        }
    }
}
