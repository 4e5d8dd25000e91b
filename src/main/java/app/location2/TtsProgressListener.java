/*
 * Forwards utterance progress events to the manager. Completion and both error forms advance the
 * manager's speech queue, so a failed utterance does not stop later queued speech.
 */
package app.location2;

import android.speech.tts.UtteranceProgressListener;

/**
 * TTS 发音进度监听器
 * <p>
 * 继承自 UtteranceProgressListener，用于监听 TTS 发音过程的回调事件。
 * 在发音完成或出错时自动播放队列中的下一条语音。
 */
public final class TtsProgressListener extends UtteranceProgressListener {

    /** TTS 管理器引用 */
    public final TtsManager manager;

    public TtsProgressListener(TtsManager manager) {
        this.manager = manager;
    }

    /** 发音开始回调 */
    @Override
    public final void onStart(String utteranceId) {
        manager.getClass();
    }

    /** 发音完成回调，播放队列中的下一条 */
    @Override
    public final void onDone(String utteranceId) {
        manager.speakNextQueued();
    }

    /** 发音错误回调（带错误码） */
    @Override
    public final void onError(String utteranceId, int errorCode) {
        manager.speakNextQueued();
    }

    /** 发音错误回调 */
    @Override
    public final void onError(String utteranceId) {
        // Sends the one-argument error form to the two-argument overload with code -1, so both
        // error paths advance the queue in the same way.
        onError(utteranceId, -1);
    }
}
