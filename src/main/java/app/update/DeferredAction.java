/*
 * Runs one of several deferred jobs chosen by the action code given at construction, so one
 * Runnable class can be posted for different work. Code 0 fires the install listener held by
 * AppUpdateInstaller once and then clears it. Code 2 reruns the upgrade check for the activity
 * that UpgradeManager holds through a Reference. Any code above 3 clears Glide's disk cache.
 */
package app.update;

import android.app.Activity;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.mapbox.bindgen.Cleaner;

import app.res.StringResources;

import java.lang.ref.Reference;

import app.res.StringResources;

/* Runnable whose work is chosen by the action code. */
public final class DeferredAction implements Runnable {
    public final int action;

    public DeferredAction(int action) {
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                DispatchTask parent = AppUpdateInstaller.INSTANCE.getInstallListener();
                if (parent != null) {
                    parent.invoke();
                }
                // The listener is cleared even when it was already null, so a later run of code 0
                // does nothing until a new listener is set.
                AppUpdateInstaller.INSTANCE.setInstallListener(null);
                break;
            }
            case 1: {
                com.bumptech.glide.d_2.K(StringResources.getString(2131755576));
                break;
            }
            case 2: {
                Reference<?> ref = UpgradeManager.INSTANCE.getActivityRef();
                if (ref != null) {
                    // The referent may already have been cleared, so a null activity skips the
                    // check.
                    Activity act = (Activity) ref.get();
                    if (act != null) {
                        UpgradeManager.checkUpgrade(act);
                    }
                }
                break;
            }
            case 3: {
                Cleaner.a();
                break;
            }
            default: {
                // Clears the image cache, which must not happen on the main thread
                Glide glide = Glide.get(com.bumptech.glide.e_2.m());
                // Glide.get runs before this check, so on the main thread the instance is still
                // fetched, and then the exception is thrown before the cache is touched.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new IllegalArgumentException("You must call this method on a background thread");
                }
                glide.clearDiskCache();
                break;
            }
        }
    }
}
