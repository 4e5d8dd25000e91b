/*
 * Handles rating-dialog buttons and plain dialog buttons by action code. Code 0 dismisses the
 * dialog, and codes 1 and 3 log a rating, mark the current version as rated and open the store
 * page. Codes 2 and 4 log a cancel, and code 5 does nothing. Any other code finishes the
 * unfinished trail in TrailStore.
 */
package app.update;

import android.content.DialogInterface;

import app.boundary.EventTracker;
import app.boundary.TrailStore;

import app.location2.SharedPrefs;

import app.res.StringResources;

/**
 * Click listener for the rating dialogs and simple dismiss/confirm buttons.
 */
public final class RatingDialogClick implements DialogInterface.OnClickListener {

    public final int action;

    public RatingDialogClick(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1: {
                EventTracker.trackAppRating("Rating", "ViewDetail");
                // The version falls back to "0.0.0" when the version name is null or the package
                // lookup throws, so the rated flag is still stored.
                String ver = "0.0.0";
                try {
                    String versionName = com.bumptech.glide.e_2.m().getPackageManager()
                        .getPackageInfo(com.bumptech.glide.e_2.m().getPackageName(), 0).versionName;
                    if (versionName != null) ver = versionName;
                } catch (Exception ignored) {
                }
                // The key carries the version name, so a rating marks only that version. If the
                // lookup failed, the key is UserHasRatedThisVer_0.0.0.
                SharedPrefs.putBoolean("UserHasRatedThisVer_" + ver, true);
                StringResources.openStorePage();
                break;
            }
            case 2:
                EventTracker.trackAppRating("Cancel", "ViewDetail");
                break;
            case 3: {
                EventTracker.trackAppRating("Rating", "ViewDetail");
                String ver = "0.0.0";
                try {
                    String versionName = com.bumptech.glide.e_2.m().getPackageManager()
                            .getPackageInfo(com.bumptech.glide.e_2.m().getPackageName(), 0).versionName;
                    if (versionName != null) ver = versionName;
                } catch (Exception ignored) {
                }
                SharedPrefs.putBoolean("UserHasRatedThisVer_" + ver, true);
                StringResources.openStorePage();
                break;
            }
            case 4:
                EventTracker.trackAppRating("Cancel", "ViewDetail");
                break;
            case 5:
                break;
            default:
                TrailStore.getInstance().finishUnfinishedTrail();
                break;
        }
    }
}
