/*
 * Runnable for a TrailDetailFragment with two behaviours chosen by kind. Kind 0 shows a two-button
 * alert built from resource strings, then stores the show time and writes a per-version
 * "DetailPlayTimes_" entry in SharedPrefs. Any other kind calls ListUtils.setDialogVisible with
 * false.
 */
package app.trail;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import app.cronet.ipc.ListUtils;
import app.location2.SharedPrefs;
import app.res.StringResources;
import app.update.RatingDialogClick;
import com.bumptech.glide.e_2;
import com.velvefen.hikely.MyApplication;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class RatingDialogRunnable implements Runnable {
    public final int kind;
    public final TrailDetailFragment activity;

    public RatingDialogRunnable(TrailDetailFragment activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        TrailDetailFragment activity = this.activity;
        switch (kind) {
            case 0:
                int i = TrailDetailFragment.TYPE_UNSPECIFIED;
                
                // 创建评分对话框
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity.requireActivity());
                String title = StringResources.getString(2131755053);
                builder.setTitle(title);
                builder.setMessage(StringResources.getString(2131755052));
                // The buttons carry RatingDialogClick codes 3 for positive and 4 for negative.
                builder.setPositiveButton(StringResources.getString(2131755051), new RatingDialogClick(3));
                builder.setNegativeButton(StringResources.getString(2131755050), new RatingDialogClick(4));
                // show does not wait for a choice, so the prefs below are written whichever button
                // is later pressed.
                builder.show();
                
                // Fallback used when the lookup throws or versionName is null, giving the key
                // "DetailPlayTimes_0.0.0".
                String versionName = "0.0.0";
                try {
                    MyApplication application = MyApplication.instance;
                    // An unknown package raises NameNotFoundException; it and any other exception
                    // are ignored, keeping the fallback.
                    PackageInfo packageInfo = e_2.m().getPackageManager().getPackageInfo(e_2.m().getPackageName(), 0);
                    String vName = packageInfo.versionName;
                    if (vName != null) {
                        versionName = vName;
                    }
                } catch (Exception ignored) {
                }

                SharedPreferences prefs = SharedPrefs.prefs;
                String key = "DetailPlayTimes_".concat(versionName);
                // Seconds since the epoch, truncated: 5,999 ms gives 5.
                SharedPrefs.INSTANCE.putLong("Rating-LastShowTime", System.currentTimeMillis() / 1000);
                // Called with 0 and the per-version key, so each app version has its own entry.
                SharedPrefs.INSTANCE.putInt(0, key);
                break;
            default:
                int i2 = TrailDetailFragment.TYPE_UNSPECIFIED;
                ListUtils.setDialogVisible(activity.requireActivity(), false);
                break;
        }
    }
}
