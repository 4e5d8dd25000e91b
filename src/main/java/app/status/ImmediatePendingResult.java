/*
 * A pending result that holds a fixed Status given at construction, created with no API client.
 * createFailedResult ignores its argument and returns that stored status.
 */
package app.status;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class ImmediatePendingResult extends BasePendingResult<Status> {
    public final Status status;

    public ImmediatePendingResult(Status status) {
        super((GoogleApiClient) null);
        this.status = status;
    }

    @Override
    protected final Status createFailedResult(Status status) {
        return this.status;
    }
}
