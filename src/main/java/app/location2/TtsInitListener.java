package app.location2;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import kotlin.text.StringsKt;

/**
 * TTS 初始化监听器
 * <p>
 * 实现 TextToSpeech.OnInitListener 接口，
 * 在 TTS 引擎初始化完成后回调处理初始化结果。
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {

    /** TTS 管理器引用 */
    public final TtsManager manager;

    public TtsInitListener(TtsManager manager) {
        this.manager = manager;
    }

    /**
     * TTS 初始化完成回调
     * <p>
     * 根据初始化结果执行相应的处理：
     * - SUCCESS：引擎初始化成功，配置语言
     * - ERROR：引擎错误，尝试下一个引擎
     * - 其他状态码：初始化失败，尝试下一个引擎
     *
     * @param status 初始化状态码
     */
    @Override
    public final void onInit(int status) {
        // ERROR and any other non-SUCCESS code both fall through to the next engine; only SUCCESS
        // configures a language.
        if (status != TextToSpeech.ERROR) {
            if (status != TextToSpeech.SUCCESS) {
                Log.w("TTSManager", "初始化失败，错误码: " + status + ", 引擎: " + manager.engineName);
                manager.tryNextEngine(manager.engineName);
                return;
            }

            Log.d("TTSManager", "引擎初始化成功: " + manager.engineName);

            try {
                // Case-sensitive match: an engine name containing iflytek gets Chinese set up,
                // every other engine the fallback language.
                if (StringsKt.contains(manager.engineName, "iflytek", false)) {
                    manager.initChineseLanguage();
                } else {
                    manager.initFallbackLanguage();
                }
            } catch (Exception e) {
                manager.onInitFailed("语言设置异常: " + e.getMessage());
            }
        } else {
            Log.w("TTSManager", "引擎错误: " + manager.engineName);
            manager.tryNextEngine(manager.engineName);
        }
    }
}
