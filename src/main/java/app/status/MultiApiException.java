/*
 * An exception holding a map from API keys to connection results, whose message sums up every
 * entry. getMessage builds one "name: result" string per key. It opens with one of two sentences,
 * chosen by whether any result succeeded.
 */
package app.status;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;

public final class MultiApiException extends Exception {
    public final ArrayMap errorMap;

    public MultiApiException(ArrayMap map) {
        this.errorMap = map;
    }

    @Override // java.lang.Throwable
    public final String getMessage() {
        // Starts true and stays true only if no result reports isSuccess(); an empty map also counts as
        // none available.
        boolean allUnavailable = true;
        ArrayList arrayList = new ArrayList();
        ArrayMap map = this.errorMap;
        for (Object key : map.keySet()) {
            ApiKey<?> apiEntry = (ApiKey<?>) key;
            ConnectionResult result = (ConnectionResult) map.get(apiEntry);
            // A key mapped to null fails this check, so getMessage throws instead of returning
            // text.
            Preconditions.checkNotNull(result);
            allUnavailable = (!result.isSuccess()) & allUnavailable;
            Object apiName = apiEntry.zaa();
            String resultText = String.valueOf(result);
            // Capacity covers the name, the two-character separator and the result text.
            StringBuilder sb = new StringBuilder(String.valueOf(apiName).length() + 2 + resultText.length());
            sb.append(apiName);
            sb.append(": ");
            sb.append(resultText);
            arrayList.add(sb.toString());
        }
        StringBuilder sb2 = new StringBuilder();
        // For example, two entries with one successful give the "Some..." sentence, followed by
        // both parts joined with "; ".
        if (allUnavailable) {
            sb2.append("None of the queried APIs are available. ");
        } else {
            sb2.append("Some of the queried APIs are unavailable. ");
        }
        sb2.append(TextUtils.join("; ", arrayList));
        return sb2.toString();
    }
}
