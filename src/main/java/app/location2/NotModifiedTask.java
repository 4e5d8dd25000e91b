/*
 * Runnable that passes one fixed literal to a string callback. Every branch of the switch,
 * including the default branch, makes the same call, so the stored index does not change what is
 * delivered.
 */
package app.location2;

import kotlin.jvm.functions.Function1;

/**
 * 304 未修改任务
 * <p>
 * 执行 HTTP 304 响应处理的 Runnable 封装类，
 * 当无缓存可用时回调失败消息。
 */
public final class NotModifiedTask implements Runnable {

    /**
     * Any int is accepted. Values other than 0 to 2 reach the default branch, which behaves the
     * same as the listed cases.
     */
    public final int caseIndex;

    /** 回调函数 */
    public final Function1<? super String, ?> callback;

    public NotModifiedTask(Function1<? super String, ?> callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
    }

    /**
     * 执行任务
     * <p>
     * 回调 "No cache for 304" 表示因 HTTP 304 响应而无缓存可用。
     */
    @Override
    public final void run() {
        switch (caseIndex) {
            case 0: {
                this.callback.invoke("No cache for 304");
                break;
            }
            case 1: {
                this.callback.invoke("No cache for 304");
                break;
            }
            case 2: {
                this.callback.invoke("No cache for 304");
                break;
            }
            default: {
                this.callback.invoke("No cache for 304");
                break;
            }
        }
    }
}
