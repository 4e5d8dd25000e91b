/*
 * Runnable that, when run, passes its two stored strings in order to a two-argument callback. The
 * callback is invoked once per run, and its return value is ignored.
 */
package app.location2;

import kotlin.jvm.functions.Function2;

/**
 * 键值对回调任务
 * <p>
 * 封装双参数回调操作的 Runnable。
 *
 * @property first 第一个参数
 * @property second 第二个参数
 * @property callback 回调
 */
public final class PairCallbackTask implements Runnable {

    public final int caseIndex;

    /** 第一个参数 */
    public final String first;

    /** 第二个参数 */
    public final String second;

    /** 回调 */
    public final Function2<? super String, ? super String, ?> callback;

    public PairCallbackTask(Function2<? super String, ? super String, ?> callback, String first, String second, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
        this.first = first;
        this.second = second;
    }

    /** 执行回调 */
    @Override
    public final void run() {
        // All four branches make the same call, so any caseIndex, including negative or
        // out-of-range values, gives the same result. For example, first "a" and second "b" always
        // produce callback("a", "b").
        switch (caseIndex) {
            case 0: {
                this.callback.invoke(this.first, this.second);
                break;
            }
            case 1: {
                this.callback.invoke(this.first, this.second);
                break;
            }
            case 2: {
                this.callback.invoke(this.first, this.second);
                break;
            }
            default: {
                this.callback.invoke(this.first, this.second);
                break;
            }
        }
    }
}
