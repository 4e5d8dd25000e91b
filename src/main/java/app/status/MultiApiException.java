package app.status;

import android.text.TextUtils;

import app.api.ApiEntry;
import app.check.Checks;
import app.collection.IndexedMap;

import java.util.ArrayList;

/**
 * Reports per-API failures held in errorMap, keyed by ApiEntry.
 */
public final class MultiApiException extends Exception {
    public final IndexedMap errorMap;

    public MultiApiException(IndexedMap map) {
        this.errorMap = map;
    }

    @Override // java.lang.Throwable
    public final String getMessage() {
        // Starts true and stays true only if no result reports s(); an empty map also counts as
        // none available.
        boolean allUnavailable = true;
        ArrayList arrayList = new ArrayList();
        IndexedMap map = this.errorMap;
        for (Object key : map.keySet()) {
            ApiEntry apiEntry = (ApiEntry) key;
            com.google.android.gms.common.a_2 result = (com.google.android.gms.common.a_2) map.get(apiEntry);
            Checks.checkNotNull(result);
            // Non-short-circuit & so every entry is still listed.
            allUnavailable = (!result.s()) & allUnavailable;
            Object apiName = apiEntry.api.name;
            String resultText = String.valueOf(result);
            StringBuilder sb = new StringBuilder(String.valueOf(apiName).length() + 2 + resultText.length());
            sb.append(apiName);
            sb.append(": ");
            sb.append(resultText);
            // One "name: result" entry per API, joined with "; " below.
            arrayList.add(sb.toString());
        }
        StringBuilder sb2 = new StringBuilder();
        if (allUnavailable) {
            sb2.append("None of the queried APIs are available. ");
        } else {
            sb2.append("Some of the queried APIs are unavailable. ");
        }
        sb2.append(TextUtils.join("; ", arrayList));
        return sb2.toString();
    }
}
