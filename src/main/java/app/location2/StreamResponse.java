/*
 * Value pair of an input stream and its cleanup action. Equality, hashing and the text form are
 * all derived from both fields.
 */
package app.location2;

import java.io.InputStream;

import app.io.CleanupAction;

/**
 * 流响应数据模型
 * <p>
 * 封装流式响应的数据输入流和对应的清理操作。
 *
 * @property stream 输入流
 * @property cleanupAction 清理动作
 */
public final class StreamResponse {

    /** 输入流 */
    public final InputStream stream;

    /** 清理动作 */
    public final CleanupAction cleanupAction;

    public StreamResponse(InputStream stream, CleanupAction cleanupAction) {
        this.stream = stream;
        this.cleanupAction = cleanupAction;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof StreamResponse) {
                StreamResponse other = (StreamResponse) obj;
                // Equality delegates to each component's own equals. Both fields must be non-null
                // here and in hashCode, or a NullPointerException is thrown.
                if (this.stream.equals(other.stream) && this.cleanupAction.equals(other.cleanupAction)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // The hash is the stream's hash times 31 plus the cleanup action's hash, which keeps it
        // consistent with equals.
        int result = this.stream.hashCode();
        return result * 31 + this.cleanupAction.hashCode();
    }

    @Override
    public final String toString() {
        return "StreamResponse(stream=" + this.stream + ", cleanupAction=" + this.cleanupAction + ')';
    }
}
