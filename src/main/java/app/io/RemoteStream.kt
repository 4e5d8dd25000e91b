package app.io

import java.io.InputStream

// EN: Container for an open remote input stream and its cleanup callback.
// ZH: 打开的远程输入流及其清理回调的容器。
internal data class RemoteStream(
    val stream: InputStream,
    val cleanupAction: () -> Unit
)
