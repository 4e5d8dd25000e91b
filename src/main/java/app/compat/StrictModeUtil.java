/*
 * Turns on permitUnsafeIntentLaunch for a StrictMode VM policy builder and returns that same
 * builder for chaining.
 */
package app.compat;

import android.os.StrictMode;

public abstract class StrictModeUtil {
    public static StrictMode.VmPolicy.Builder allowUnsafeIntentLaunch(StrictMode.VmPolicy.Builder builder) {
        return builder.permitUnsafeIntentLaunch();
    }
}
