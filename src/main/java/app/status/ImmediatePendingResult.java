package app.status;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * Pending result whose value is known at construction.
 */
public final class ImmediatePendingResult extends BasePendingResult {
    public final Status status;

    public ImmediatePendingResult(Status status) {
        super(null);
        this.status = status;
    }

    /**
     * Ignores the argument and always returns the stored status.
     */
    @Override
    public final StatusResult R(Status status) {
        return this.status;
    }
}
