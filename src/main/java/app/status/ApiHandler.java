package app.status;

import android.os.Looper;

import com.google.android.gms.common.k_2;

/**
 * Pairs an availability helper with the looper that callbacks run on.
 */
public final class ApiHandler {

    public static final ApiHandler MAIN;

    public final k_2 availability;

    public final Looper looper;

    static {
        k_2 aVar = new k_2(18);
        Looper mainLooper = Looper.getMainLooper();
        MAIN = new ApiHandler(aVar, mainLooper);
    }

    public ApiHandler(k_2 aVar, Looper looper) {
        this.availability = aVar;
        this.looper = looper;
    }
}
