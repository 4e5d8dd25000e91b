package app.feedback;

import dispatch.EmptyList;

import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.lifecycle.D_2;
import androidx.lifecycle.a0_2;

import app.location2.SharedPrefs;

import com.velvefen.hikely.MyApplication;

/**
 * The *Live fields are the same objects as their backing fields, not copies. Both flags start
 * false and the item list starts empty.
 */
public final class FeedbackViewModel extends a0_2 {
    public final D_2 enabled;
    public final D_2 enabledLive;
    public final D_2 busy;
    public final D_2 busyLive;
    public final D_2 itemsData = new D_2(EmptyList.INSTANCE);
    public final D_2 items = this.itemsData;

    public FeedbackViewModel() {
        Boolean valueOf = Boolean.FALSE;
        this.enabled = new D_2(valueOf);
        this.enabledLive = this.enabled;
        this.busy = new D_2(valueOf);
        this.busyLive = this.busy;
    }

    /**
     * Uses the stored device id when present, otherwise android_id. Any exception leaves
     * "unknown", giving "FeedbackLastId-unknown".
     */
    public static String getLastFeedbackKey() {
        String str = "unknown";
        try {
            SharedPreferences preferences = SharedPrefs.prefs;
            String deviceId = "";
            String stored = SharedPrefs.prefs.getString("HikelyDeviceId", "");
            // A null from getString is treated like an empty id.
            if (stored != null) {
                deviceId = stored;
            }
            if (deviceId.length() == 0) {
                MyApplication application = MyApplication.instance;
                deviceId = Settings.Secure.getString(com.bumptech.glide.e_2.m().getContentResolver(), "android_id");
                if (deviceId == null) {
                    deviceId = "unknown";
                }
                // "unknown" is never saved, so a later call can still try to read a real id.
                if (!deviceId.equals("unknown")) {
                    SharedPrefs.putString("HikelyDeviceId", deviceId);
                }
            }
            str = deviceId;
        } catch (Exception e) {
            // keeps "unknown" as the id
        }
        return "FeedbackLastId-".concat(str);
    }
}
