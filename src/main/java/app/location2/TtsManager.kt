/*
 * Manages one TextToSpeech instance and picks its engine: the two preferred packages if installed,
 * otherwise the system default. When construction throws, it steps to the next installed engine.
 * `initEngine` hands `initListener` to the new engine; the language setup methods end in
 * `onInitialized` or `onInitFailed`, which set `ready` and report to the stored callback. Text
 * requested before `ready` waits in `pendingQueue`, which holds at most the latest request.
 */
package app.location2

import android.content.Context
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech
import android.util.Log
import com.velvefen.hikely.MyApplication
import java.util.Locale
import java.util.UUID

class TtsManager {
    /**
     * Replaced on every engine attempt; the previous instance is shut down first.
     */
    var tts: TextToSpeech? = null
    /**
     * True only after `onInitialized`; `initEngine` and `onInitFailed` reset it, so speech is
     * queued instead of sent.
     */
    var ready: Boolean = false
    val pendingQueue = ArrayList<String>()
    /**
     * Receives (true, null) on success or (false, message) on failure; it can be called more than
     * once per initialization.
     */
    var callback: ((Boolean, String?) -> Unit)? = null
    val initListener = TtsInitListener(this)
    @JvmField
    var engineName: String = ""
    var context: Context? = null

    companion object {
        /**
         * The order here sets the engine order in `tryNextEngine`.
         */
        val ENGINE_PACKAGES = listOf(
            "com.iflytek.tts",
            "com.iflytek.vflynote",
            "com.google.android.tts",
            "com.svox.classic",
            "com.ivona.tts",
            "com.sec.android.app.tts"
        )
        /**
         * Created on first `getTtsManager` call; that method's lock prevents two instances from
         * racing.
         */
        var instance: TtsManager? = null

        @Synchronized
        fun getTtsManager(): TtsManager {
            return instance ?: TtsManager().also { instance = it }
        }
        fun speakOrQueue(manager: TtsManager, text: String) {
            val isReady = manager.ready
            val pendingQueue = manager.pendingQueue
            if (!isReady) {
                Log.w("TTSManager", "TTS未初始化，添加到队列: $text")
                // Clearing before adding keeps only the newest text: "a" then "b" before readiness
                // leaves just "b".
                pendingQueue.clear()
                pendingQueue.add(text)
                return
            }
            // Stopping first lets the newest request interrupt any utterance in progress; after
            // the stop, `isSpeaking` normally reads false, so the text is spoken at once.
            manager.tts?.stop()
            if (pendingQueue.isNotEmpty()) pendingQueue.removeAt(0)
            pendingQueue.clear()
            val isPlaying = manager.tts?.isSpeaking ?: false
            if (isPlaying) {
                pendingQueue.add(text)
            } else {
                manager.speak(text)
            }
        }
    }

    fun initialize(app: MyApplication, callback: (Boolean, String?) -> Unit) {
        // Already ready: the callback is answered at once and not stored.
        if (ready) {
            callback(true, null)
            return
        }
        context = app.applicationContext
        this.callback = callback
        Log.d("TTSManager", "开始 initialize")
        if (isEnginePresent("com.iflytek.tts")) {
            Log.d("TTSManager", "检测到讯飞TTS引擎，优先使用")
            initEngine("com.iflytek.tts")
        } else if (isEnginePresent("com.iflytek.vflynote")) {
            Log.d("TTSManager", "检测到讯飞语记引擎，尝试使用")
            initEngine("com.iflytek.vflynote")
        } else {
            initEngine(null)
        }
    }

    fun initEngine(engine: String?) {
        // Tears down the previous engine and drops queued text before building a new one, so no
        // engine object is leaked.
        tts?.stop()
        if (pendingQueue.isNotEmpty()) pendingQueue.removeAt(0)
        pendingQueue.clear()
        tts?.shutdown()
        tts = null
        ready = false

        Log.d("TTSManager", "TTS已释放")
        val currentContext = context
        val initListener = initListener
        try {
            tts = if (engine != null) {
                TextToSpeech(currentContext, initListener, engine)
            } else {
                TextToSpeech(currentContext, initListener)
            }
            // An empty name stands for the system default, matching the "" entry that
            // `tryNextEngine` appends.
            engineName = engine ?: ""
            Log.d("TTSManager", "尝试初始化引擎: $engineName")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("TTSManager", "initializeWithEngine Exception: $engineName")
            // Reporting failure here and then calling `tryNextEngine` means the callback can hear
            // false and later true.
            onInitFailed("初始化异常: ${e.message}")
            tryNextEngine(engine)
        }
    }

    fun onInitialized() {
        ready = true
        tts?.setSpeechRate(1.0f)
        tts?.setPitch(1.0f)
        tts?.setOnUtteranceProgressListener(TtsProgressListener(this))
        // Speaks the one text queued while the engine was starting.
        speakNextQueued()
        callback?.invoke(true, null)
        Log.d("TTSManager", "TTS初始化完成，引擎: $engineName")
    }

    fun onInitFailed(message: String) {
        ready = false
        Log.e("TTSManager", message)
        callback?.invoke(false, message)
    }

    fun speak(text: String) {
        try {
            val utteranceId = UUID.randomUUID().toString()
            // QUEUE_FLUSH drops whatever the engine is still speaking; each utterance gets a fresh
            // random id.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        } catch (e: Exception) {
            Log.e("TTSManager", "播报错误: ${e.message}")
            // After an error, it moves on to any queued text.
            speakNextQueued()
        }
    }

    fun isEnginePresent(packageName: String): Boolean {
        return try {
            // An uninstalled package throws NameNotFoundException, which gives false; a null
            // context also gives false.
            val packageInfo = context?.packageManager?.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun speakNextQueued() {
        val isReady = ready
        if (pendingQueue.isNotEmpty() && isReady) {
            val isPlaying = tts?.isSpeaking ?: false
            if (!isPlaying) {
                val next = pendingQueue[0]
                pendingQueue.removeAt(0)
                speak(next)
            }
        }
    }

    fun initFallbackLanguage() {
        val languages = listOf(Locale.getDefault(), Locale.CHINA, Locale.CHINESE, Locale.TAIWAN, Locale.US, Locale.UK)
        for (locale in languages) {
            val result = tts?.setLanguage(locale)
            // Missing-data and unsupported results match none of these, so the loop moves to the
            // next locale; a null engine gives null and also fails.
            if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                result == TextToSpeech.LANG_AVAILABLE ||
                result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                Log.d("TTSManager", "语言设置成功: ${locale.displayLanguage}")
                onInitialized()
                return
            }
        }
        onInitFailed("无支持的语言")
    }

    fun initChineseLanguage() {
        val locales = listOf(Locale.CHINA, Locale.CHINESE, Locale.TAIWAN)
        for (locale in locales) {
            val result = tts?.setLanguage(locale)
            if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                result == TextToSpeech.LANG_AVAILABLE ||
                result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                Log.d("TTSManager", "讯飞语言设置成功: ${locale.displayLanguage}")
                onInitialized()
                return
            }
        }
        // Falls back to the broader list, which tries the device default first and then the
        // Chinese locales again.
        initFallbackLanguage()
    }

    fun tryNextEngine(currentEngine: String?) {
        Log.d("TTSManager", "tryNextEngine: $currentEngine")
        val availableEngines = ArrayList<String>()
        context?.let { ctx ->
            ctx.packageManager?.let { pm ->
                for (pkg in ENGINE_PACKAGES) {
                    if (isEnginePresent(pkg)) {
                        availableEngines.add(pkg)
                        Log.d("TTSManager", "发现可用引擎: $pkg")
                    }
                }
                // Added only when a context is present, so a null context leaves the list empty
                // and fails at once.
                availableEngines.add("") // 系统默认
            }
        }
        if (availableEngines.isEmpty()) {
            onInitFailed("无可用TTS引擎")
            return
        }
        availableEngines.forEach { Log.d("TTSManager", "可用TTS引擎列表: $it") }
        // With [a, b, ""] and current a, the index is 0 and b is next; a null current (the default
        // attempt) is not found, so the search starts at index 0.
        val currentIndex = availableEngines.indexOf(currentEngine)
        // 当前引擎不在列表中时从第一个开始，已是最后一个时报告失败
        var nextIndex = if (currentIndex != -1) currentIndex + 1 else 0
        // Failing on "", the last entry, moves the index past the end and ends the retry chain;
        // each step moves forward, so the recursion through `initEngine` is bounded by the list
        // size.
        if (nextIndex < availableEngines.size) {
            val nextEngine = availableEngines[nextIndex]
            // Reaching the engine that just failed means every engine has been tried,
            // which stops the retry loop.
            if (nextEngine == currentEngine) {
                onInitFailed("所有TTS引擎初始化失败")
                return
            }
            initEngine(nextEngine)
        } else {
            onInitFailed("所有TTS引擎初始化失败")
        }
    }
}
