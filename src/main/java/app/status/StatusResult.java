package app.status;

import com.google.android.gms.common.api.Status;

/**
 * Anything that exposes a Status.
 */
public interface StatusResult {
    Status getStatus();
}
