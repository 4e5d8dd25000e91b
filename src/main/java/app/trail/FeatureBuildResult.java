/*
 * Holds three results together (features, labels and a list of VisitedCity entries in missing) and
 * compares, hashes and prints them by value.
 */
package app.trail;

import com.mapbox.geojson.FeatureCollection;

import app.model.VisitedCity;

import java.util.ArrayList;

public final class FeatureBuildResult {
    public final FeatureCollection features;
    public final ArrayList<VisitedCity> missing;
    public final FeatureCollection labels;

    /**
     * Arguments come in the order features, labels, missing, and none of them is null-checked.
     */
    public FeatureBuildResult(FeatureCollection features, FeatureCollection labels, ArrayList<VisitedCity> missing) {
        this.features = features;
        this.labels = labels;
        this.missing = missing;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FeatureBuildResult)) {
            return false;
        }
        FeatureBuildResult that = (FeatureBuildResult) other;
        // All three fields are dereferenced, so a null field throws NullPointerException here and
        // in hashCode.
        return features.equals(that.features) && labels.equals(that.labels) && missing.equals(that.missing);
    }

    public final int hashCode() {
        // Uses the standard 31-multiplier combination: field hashes 1, 2 and 3 give (1*31+2)*31+3
        // = 1026.
        return missing.hashCode() + ((labels.hashCode() + (features.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "FeatureBuildResult(features=" + features + ", labels=" + labels + ", missing=" + missing + ")";
    }
}
