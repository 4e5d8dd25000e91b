/*
 * Lists three import sources, each with a string resource id in labelRes.
 */
package app.gpx;

public enum ImportSource {
    LOCAL(2131755277),
    CLOUD(2131755275),
    IMPORT(2131755276);

    public static final com.google.android.gms.common.k_2 ORDER_KEY = new com.google.android.gms.common.k_2(26);

    public final int labelRes;

    ImportSource(int labelRes) {
        this.labelRes = labelRes;
    }
}
