/*
 * Handles a dialog button press in one of six ways chosen by the mode, with host and payload cast
 * to the types that mode expects, so a wrong pairing fails with a ClassCastException at click
 * time. Mode 0 records the pending upgrade in shared preferences and hands off to
 * AppUpdateInstaller. Mode 1 requests the listed permissions, and mode 2 removes an offline tile
 * region. Modes 3 and 4 act on trails, in some cases behind a login check, and any other mode
 * shows an overlay and refreshes its sheet.
 */
package app.update;

import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import screens.NavigationLaunch;

import com.velvefen.hikely.NavigateActivity;

import java.io.File;
import java.util.ArrayList;

import app.boundary.CallbackExecutor;
import app.boundary.EventTracker;
import app.boundary.OfflineTrailInfo;
import app.boundary.OfflineTrailManager;
import app.boundary.OverlayManager;
import app.boundary.OverlayTrailItem;
import app.boundary.TrailStore;
import app.boundary.TrailSummary;

import app.model.Trail;

import app.map.search.HostFragment;
import app.map.search.OfflineMapListener;

import app.trail.TrailActionCallback;
import app.trail.TrailDetailFragment;

import app.trail2.OverlayTrackListSheet;

import app.location2.SharedPrefs;

import app.gpx.HomeFragment;

import androidx.core.app.ActivityCompat;

import app.cronet.ipc.ListUtils;

import app.res.StringResources;

/**
 * Multi-purpose click listener for dialog buttons (upgrade, permission, confirmations).
 */
public final class DialogClickAction implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object host;
    public final Object payload;

    public DialogClickAction(int mode, Object host, Object payload) {
        this.mode = mode;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        switch (mode) {
            case 0: {
                final Activity activity = (Activity) host;
                AppUpdateInfo info = (AppUpdateInfo) payload;
                String apkUrl = com.bumptech.glide.f_2.p().b("Upgrade", "UpgradeApkUrl", "");
                // A blank configured URL shows a message and skips the whole pending-update setup.
                // The dialog is still dismissed below.
                if (StringsKt.isBlank(apkUrl)) {
                    com.bumptech.glide.d_2.K(StringResources.getString(2131755574));
                } else {
                    // The previous version code and URL are read before they are overwritten, so
                    // the comparison below can tell whether this is the same pending update.
                    int prevCode = SharedPrefs.getInt("Upgrade-PendingVersionCode", 0);
                    String prevUrl = SharedPrefs.prefs.getString("Upgrade-PendingApkUrl", "");
                    if (prevUrl == null) {
                        prevUrl = "";
                    }
                    SharedPrefs.putInt(info.versionCode, "Upgrade-PendingVersionCode");
                    SharedPrefs.putString("Upgrade-PendingApkUrl", apkUrl);
                    // A change in either the version code or the URL resets the stored download id
                    // to -1. For example, a stored code of 41 against a new code of 42 resets it,
                    // while the same code and the same URL keep the stored id.
                    if (prevCode != info.versionCode || !prevUrl.equals(apkUrl)) {
                        SharedPrefs.putLong("Upgrade-PendingDownloadId", -1L);
                    }
                    // Both per-version install markers are removed on every press, whatever
                    // version they held.
                    SharedPrefs.remove("Upgrade-InstallPermissionRequestedVersion");
                    SharedPrefs.remove("Upgrade-InstallIntentLaunchedVersion");
                    File existing = AppUpdateInstaller.getApkFile(activity, info.versionCode);
                    // A missing or invalid APK only shows a message, and continuePendingUpdate
                    // runs in both cases.
                    if (existing == null || !AppUpdateInstaller.isApkValid(activity, existing, info.versionCode)) {
                        com.bumptech.glide.d_2.K(StringResources.getString(2131755578));
                    }
                    AppUpdateInstaller.continuePendingUpdate(activity);
                }
                dialog.dismiss();
                break;
            }

            case 1: {
                final NavigateActivity dialog2 = (NavigateActivity) host;
                // The payload list of permission names is turned into an array. 1001 is the
                // request code that the activity's permission result will carry back.
                String[] permissions = (String[]) ((ArrayList) payload).toArray(new String[0]);
                ActivityCompat.requestPermissions(dialog2, permissions, 1001);
                break;
            }

            case 2: {
                final HostFragment fragment = (HostFragment) host;
                OfflineTrailInfo offline = (OfflineTrailInfo) payload;
                OfflineTrailManager manager = fragment.getViewModel();
                String regionId = offline.regionId;
                OfflineMapListener callback = new OfflineMapListener(fragment, 3);
                // The region id is set on the manager before removal starts. The same id is also
                // passed to the removal callback, together with the listener.
                manager.currentRegionId = regionId;
                com.mapbox.maps.RegionRemovedCallback onLoaded = new com.mapbox.maps.RegionRemovedCallback(manager, regionId, callback, 2);
                manager.tileStore.removeTileRegion(regionId, onLoaded);
                break;
            }

            case 3: {
                final Trail ref = (Trail) host;
                boolean noId = ref.hasNoId();
                TrailDetailFragment trailDetailFragmen = (TrailDetailFragment) payload;
                // A trail with no id is removed from the store and the screen is popped at once.
                // Otherwise the work goes through TrailActionCallback after a login check.
                if (noId) {
                    EventTracker.trackUserAction("DeleteTrail");
                    TrailStore.getInstance().removeTrail(ref);
                    ListUtils.popBackStack(trailDetailFragmen.getHost(), false);
                } else {
                    CallbackExecutor.ensureLogin(trailDetailFragmen.requireActivity(), new TrailActionCallback(6, ref, trailDetailFragmen));
                }
                break;
            }

            case 4: {
                // The name falls back to an empty string when there is no navigation trail or the
                // trail has no id.
                String name = "";
                TrailStore store = TrailStore.getInstance();
                Trail trail = store.getNavigateTrail();
                if (trail != null) {
                    String id = trail.getId();
                    if (id != null) {
                        name = id;
                    }
                }
                HomeFragment listener = (HomeFragment) host;
                FragmentActivity frame = listener.requireActivity();
                CallbackExecutor.ensureLogin(frame, new NavigationLaunch(frame, store.getNavigateTrail(), new TrailSummary(name, 2), (Trail) payload));
                break;
            }

            default: {
                OverlayManager.INSTANCE.showOverlay(((OverlayTrailItem) host).getKey());
                ((OverlayTrackListSheet) payload).refreshSelection();
                break;
            }
        }
    }
}
