/*
 * Pairs a status exception mapper with a Looper. MAIN is one shared instance, built once with an
 * ApiExceptionMapper and the main thread's looper.
 */
package app.status;

import android.os.Looper;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

public final class ApiHandler {

    public static final ApiHandler MAIN;

    public final StatusExceptionMapper availability;

    public final Looper looper;

    static {
        StatusExceptionMapper aVar = new ApiExceptionMapper();
        Looper mainLooper = Looper.getMainLooper();
        MAIN = new ApiHandler(aVar, mainLooper);
    }

    public ApiHandler(StatusExceptionMapper aVar, Looper looper) {
        this.availability = aVar;
        this.looper = looper;
    }
}
