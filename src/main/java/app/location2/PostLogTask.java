package app.location2;

/**
 * POST 日志任务
 * <p>
 * 执行 HTTP POST 日志输出的 Runnable 封装类，
 * 使用 System.out 向标准输出打印请求日志或错误信息。
 */
public final class PostLogTask implements Runnable {

    public final int caseIndex;

    /** 日志消息 */
    public final String message;

    public PostLogTask(String message, int caseIndex) {
        this.caseIndex = caseIndex;
        this.message = message;
    }

    /**
     * 执行任务
     * <p>
     * 分支 0 输出 "POST请求失败: [message]"，
     * 其他分支输出 "POST请求响应: [message]"。
     */
    @Override
    public final void run() {
        // Only index 0 logs as a failure; any other value, negative included, logs as a response.
        switch (caseIndex) {
            case 0: {
                String logMessage = "POST请求失败: " + this.message;
                System.out.println(logMessage);
                break;
            }
            default: {
                String logMessage = "POST请求响应: " + this.message;
                System.out.println(logMessage);
                break;
            }
        }
    }
}
