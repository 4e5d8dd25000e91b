/*
 * Handles the completion callback of a Cronet provider install, which reaches it through a Java
 * dynamic proxy. invoke reads the install result by reflection. On success it builds a
 * CronetEngine with QUIC and HTTP/2 enabled, plus Brotli where the builder accepts it. kind
 * decides where the engine goes and which tag is logged: 0 fills StreamFetcher.cronetEngine under
 * GlideHttpStack, and any other value fills CronetHttpStack.cronetEngine under Http3RequestStack.
 * On a failed install nothing is stored and a warning about falling back to OkHttp is logged.
 * Apart from these targets, the two branches run the same steps.
 */
package app.io

import android.content.Context
import android.util.Log
import app.location2.AppLogger
import app.location2.CronetHttpStack
import com.velvefen.hikely.MyApplication
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import org.chromium.net.CronetEngine

/**
 * EN: Dynamic proxy handler for a Cronet provider install callback.
 *   Handles onComplete(result): on success builds a Cronet engine for the Glide stack (kind 0)
 *   or the HTTP/3 request stack (other kinds); otherwise logs the fallback to OkHttp.
 * ZH: Cronet 提供程序安装回调的动态代理处理器。
 *   处理 onComplete(result)：成功时为 Glide 栈（kind 0）或 HTTP/3 请求栈（其他 kind）构建 Cronet 引擎；否则记录回退到 OkHttp。
 *
 * @param context EN/ZH: The context used to build the Cronet engine.
 */
internal class CronetCallbackHandler(
    val context: Context,
    val kind: Int,
) : InvocationHandler {

    /**
     * Every proxied call returns null, since both branches end in return null. Only a method named
     * onComplete has any effect, and its first argument is treated as the install result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        when (kind) {
            0 -> {
                if (method.name == "onComplete") {
                    // args is null for a call without arguments, so a missing or empty args gives
                    // a null result, which the next step turns into false.
                    val installResult = args?.firstOrNull()
                    // isSuccessful is looked up by name through reflection, and a method that
                    // returns anything other than a Boolean also counts as failure.
                    val isSuccessful = installResult
                        ?.let { it.javaClass.getMethod("isSuccessful").invoke(it) as? Boolean }
                        ?: false

                    if (isSuccessful) {
                        // The builder gets the application context rather than context itself, so
                        // the engine does not keep a shorter-lived context alive.
                        val appContext = context.applicationContext
                        try {
                            val builderClass = CronetEngine.Builder::class.java
                            val builder = builderClass
                                .getConstructor(Context::class.java)
                                .newInstance(appContext)
                            // A failure in these reflective calls, including an exception thrown
                            // by the builder and wrapped by invoke, lands in the catch below and
                            // leaves StreamFetcher.cronetEngine as it was.
                            builderClass.getMethod("enableQuic", Boolean::class.java).invoke(builder, true)
                            builderClass.getMethod("enableHttp2", Boolean::class.java).invoke(builder, true)
                            // Brotli is optional: runCatching swallows any failure here, so the
                            // engine is still built without it.
                            runCatching {
                                builderClass.getMethod("enableBrotli", Boolean::class.java).invoke(builder, true)
                            }
                            // The field is assigned only after every required option and build
                            // succeeded, so readers see either the previous value or a fully built
                            // engine.
                            StreamFetcher.cronetEngine = builderClass.getMethod("build").invoke(builder)

                            // A log is written only when AppLogger is enabled and has a log file.
                            // The message then goes either to the Android log at debug level or to
                            // the file through writeLog.
                            if (AppLogger.enabled) {
                                val logger = AppLogger.logFile
                                if (logger != null && !"Cronet initialized successfully".isBlank() &&
                                    !"GlideHttpStack".isBlank()
                                ) {
                                    if (logger.useAndroidLog) {
                                        Log.d("GlideHttpStack", "Cronet initialized successfully")
                                    } else {
                                        logger.writeLog(3, "GlideHttpStack", "Cronet initialized successfully")
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // e.message may be null, in which case the template prints null.
                            val message = "Cronet engine build failed: ${e.message}"
                            if (AppLogger.enabled) {
                                AppLogger.logFile?.logError("GlideHttpStack", message)
                            }
                        }
                    } else {
                        // The failure reason is also read by reflection. When the result is null
                        // or getException returns something that is not a Throwable, exception is
                        // null and the message ends in null.
                        val exception = installResult
                            ?.javaClass?.getMethod("getException")
                            ?.invoke(installResult) as? Throwable
                        val message = "Cronet provider unavailable, fallback to OkHttp: ${exception?.message}"
                        if (AppLogger.enabled) {
                            val logger = AppLogger.logFile
                            if (logger != null && !message.isBlank() &&
                                !"GlideHttpStack".isBlank()
                            ) {
                                // Same routing as the success log, but the Android path logs at
                                // warning level.
                                if (logger.useAndroidLog) {
                                    Log.w("GlideHttpStack", message)
                                } else {
                                    logger.writeLog(5, "GlideHttpStack", message)
                                }
                            }
                        }
                    }
                }

                return null
            }
            else -> {
                // This branch needs context to be a MyApplication, and the cast runs before the
                // method name is checked, so any proxied call with another context throws here.
                val application = (context as MyApplication)
                if (method.name == "onComplete") {
                    val installResult = args?.firstOrNull()
                    val isSuccessful = installResult
                        ?.let { it.javaClass.getMethod("isSuccessful").invoke(it) as? Boolean }
                        ?: false

                    if (isSuccessful) {
                        val appContext = application.applicationContext
                        try {
                            val builderClass = CronetEngine.Builder::class.java
                            val builder = builderClass
                                .getConstructor(Context::class.java)
                                .newInstance(appContext)
                            builderClass.getMethod("enableQuic", Boolean::class.java).invoke(builder, true)
                            builderClass.getMethod("enableHttp2", Boolean::class.java).invoke(builder, true)
                            runCatching {
                                builderClass.getMethod("enableBrotli", Boolean::class.java).invoke(builder, true)
                            }
                            // Same build sequence as kind 0, but the engine is stored in
                            // CronetHttpStack, a field separate from the one kind 0 fills.
                            CronetHttpStack.cronetEngine = builderClass.getMethod("build").invoke(builder)

                            if (AppLogger.enabled) {
                                val logger = AppLogger.logFile
                                if (logger != null && !"Cronet initialized successfully".isBlank() &&
                                    !"Http3RequestStack".isBlank()
                                ) {
                                    if (logger.useAndroidLog) {
                                        Log.d("Http3RequestStack", "Cronet initialized successfully")
                                    } else {
                                        logger.writeLog(3, "Http3RequestStack", "Cronet initialized successfully")
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            val message = "Cronet engine build failed: ${e.message}"
                            if (AppLogger.enabled) {
                                AppLogger.logFile?.logError("Http3RequestStack", message)
                            }
                        }
                    } else {
                        val exception = installResult
                            ?.javaClass?.getMethod("getException")
                            ?.invoke(installResult) as? Throwable
                        val message = "Cronet provider unavailable, fallback to OkHttp: ${exception?.message}"
                        if (AppLogger.enabled) {
                            val logger = AppLogger.logFile
                            if (logger != null && !message.isBlank() &&
                                !"Http3RequestStack".isBlank()
                            ) {
                                if (logger.useAndroidLog) {
                                    Log.w("Http3RequestStack", message)
                                } else {
                                    logger.writeLog(5, "Http3RequestStack", message)
                                }
                            }
                        }
                    }
                }

                return null
            }
        }
    }
}
