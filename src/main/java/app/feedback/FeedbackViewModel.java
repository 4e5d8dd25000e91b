/*
 * Holds the feedback screen's loading and sending flags and its message list as LiveData, and
 * builds the preference key that stores the last message id for each device. lastIdKey reads a
 * cached device id. If none is cached, it falls back to the system Android ID and caches that id
 * when it is usable.
 */
package app.feedback;

import kotlin.collections.CollectionsKt;

import android.content.SharedPreferences;
import java.util.List;
import android.provider.Settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.location2.SharedPrefs;

import com.velvefen.hikely.MyApplication;

public final class FeedbackViewModel extends ViewModel {
    public final MutableLiveData<Boolean> _loading;
    public final MutableLiveData<Boolean> loading;
    public final MutableLiveData<Boolean> _sending;
    public final MutableLiveData<Boolean> sending;
    public final MutableLiveData<List<FeedbackMessage>> _messages = new MutableLiveData<>(CollectionsKt.emptyList());
    /**
     * Each public field refers to the same LiveData object as its underscore twin, so a write
     * through either is seen through both.
     */
    public final MutableLiveData<List<FeedbackMessage>> messages = this._messages;

    public FeedbackViewModel() {
        Boolean valueOf = Boolean.FALSE;
        this._loading = new MutableLiveData<>(valueOf);
        this.loading = this._loading;
        this._sending = new MutableLiveData<>(valueOf);
        this.sending = this._sending;
    }

    public static String lastIdKey() {
        String str = "unknown";
        try {
            SharedPreferences preferences = SharedPrefs.prefs;
            String deviceId = "";
            String stored = SharedPrefs.prefs.getString("HikelyDeviceId", "");
            if (stored != null) {
                deviceId = stored;
            }
            // An empty id covers both a missing entry and a stored empty string; only then is the
            // system id read.
            if (deviceId.length() == 0) {
                MyApplication application = MyApplication.instance;
                deviceId = Settings.Secure.getString(com.bumptech.glide.e_2.m().getContentResolver(), "android_id");
                if (deviceId == null) {
                    deviceId = "unknown";
                }
                // "unknown" is not stored, so the next call tries the system id again.
                if (!deviceId.equals("unknown")) {
                    SharedPrefs.putString("HikelyDeviceId", deviceId);
                }
            }
            str = deviceId;
        } catch (Exception e) {
            // keeps "unknown" as the id
        }
        // For example, id abc123 gives "FeedbackLastId-abc123", while any exception above gives
        // "FeedbackLastId-unknown".
        return "FeedbackLastId-".concat(str);
    }

    /** The key the last received message id is stored under (the same as {@link #lastIdKey()}). */
    public static String lastMessageIdKey() {
        return lastIdKey();
    }
}
