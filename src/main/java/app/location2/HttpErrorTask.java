package app.location2;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

/**
 * HTTP 错误任务
 * <p>
 * 执行 HTTP 错误回调的 Runnable 封装类，
 * 在 HTTP 请求失败时回调错误消息。
 */
public final class HttpErrorTask implements Runnable {

    public final int caseIndex;

    /** 回调函数 */
    public final Function1<? super String, ?> callback;

    /** 异常对象 */
    public final IOException error;

    public HttpErrorTask(Function1<? super String, ?> callback, IOException error, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
        this.error = error;
    }

    /**
     * 执行任务
     * <p>
     * 回调 "Http Error: [error]" 表示因 IO 异常导致的请求失败。
     */
    @Override
    public final void run() {
        switch (caseIndex) {
            case 0: {
                // Concatenation uses the exception's toString, which includes its class name, and
                // a null error becomes "null".
                String errorMsg = "Http Error: " + this.error;
                this.callback.invoke(errorMsg);
                break;
            }
            default: {
                String errorMsg = "Http Error: " + this.error;
                this.callback.invoke(errorMsg);
                break;
            }
        }
    }
}
