/*
 * Holds a one-argument string callback and a message so that an error report can be delivered
 * later as a Runnable. The constructor stores the callback, the message and a case index. Each run
 * reads the index once and makes exactly one invoke call, passing either the message unchanged or
 * a labelled copy of it. The callback's return value is ignored.
 */
package app.location2;

import kotlin.jvm.functions.Function1;

/**
 * 解码错误任务
 * <p>
 * 执行错误回调的 Runnable 封装类，
 * 在资源内容解码失败时回调错误消息。
 */
public final class DecodeErrorTask implements Runnable {

    /**
     * Decides only whether the message gets the label. Values not listed in the switch, such as 14
     * or -1, take the default branch and are labelled.
     */
    public final int caseIndex;

    /** 错误消息 */
    public final String message;

    /** 回调函数 */
    public final Function1<? super String, ?> callback;

    public DecodeErrorTask(Function1<? super String, ?> callback, String message, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
        this.message = message;
    }

    /**
     * 执行任务
     * <p>
     * 多数分支回调 "Decode error: [message]"，
     * 分支 3、6、8 直接回调原消息。
     */
    @Override
    public final void run() {
        // For message "bad header", caseIndex 3 delivers "bad header", and caseIndex 0, 14 or -1
        // delivers "Decode error: bad header". A null message becomes "Decode error: null" in the
        // labelled branches, but null itself is passed in branches 3, 6 and 8.
        switch (caseIndex) {
            case 0: {
                // The concatenation builds a new String on each run; the stored message field is
                // left unchanged.
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 1: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 2: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 3: {
                this.callback.invoke(this.message);
                break;
            }
            case 4: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 5: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 6: {
                this.callback.invoke(this.message);
                break;
            }
            case 7: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 8: {
                this.callback.invoke(this.message);
                break;
            }
            case 9: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 10: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 11: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 12: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            case 13: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
            default: {
                String errorMsg = "Decode error: " + this.message;
                this.callback.invoke(errorMsg);
                break;
            }
        }
    }
}
