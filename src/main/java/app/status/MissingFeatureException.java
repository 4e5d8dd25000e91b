/*
 * An unsupported-operation error carrying a feature key. Its message is "Missing " followed by
 * String.valueOf(key), so a null key gives "Missing null".
 */
package app.status;

public final class MissingFeatureException extends UnsupportedOperationException {
    public final com.google.android.gms.common.c_2 key;

    public MissingFeatureException(com.google.android.gms.common.c_2 featureKey) {
        this.key = featureKey;
    }

    @Override // java.lang.Throwable
    public final String getMessage() {
        return "Missing ".concat(String.valueOf(this.key));
    }
}
