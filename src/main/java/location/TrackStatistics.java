/*
 * Walks a trail's points once, in order, and stores distance, elevation range, gain, loss, top
 * speed and moving time back on the trail. Distance is measured between consecutive latitude and
 * longitude pairs. Altitudes count only on points that carry one, and speed comes from each pair's
 * distance over its time gap.
 */
package location;

import kotlin.collections.CollectionsKt;

import android.location.Location;

import app.model.GeoPoint;
import app.model.Trail;

public abstract class TrackStatistics {

    public static final void computeStatistics(final Trail trail) {
        final GeoPoint coordinate = CollectionsKt.firstOrNull(trail.getCoordinates());
        // An empty trail keeps all its statistics untouched.
        if (coordinate == null) {
            return;
        }

        Location lastPoint = new Location("");
        lastPoint.setLatitude(coordinate.getLatitude());
        lastPoint.setLongitude(coordinate.getLongitude());
        // If no point has an altitude, these extremes stay as they are and are stored unchanged.
        double minAltitude = Double.MAX_VALUE;
        double maxAltitude = -Double.MAX_VALUE;
        double elevationGain = 0.0;
        double elevationLoss = 0.0;
        double distanceInMeters = 0.0;

        double maxSpeed = 0;
        double _moveTime = 0;

        double lastAltitude = Double.NaN;
        GeoPoint prevPoint = coordinate;
        // -99999.0 marks a point without altitude
        if (-99999.0 != coordinate.getAltitude()) {
            maxAltitude = coordinate.getAltitude();
            minAltitude = coordinate.getAltitude();
            lastAltitude = coordinate.getAltitude();
        }
        for (int i = 1; i < trail.getCoordinates().size(); i++) {
            // Inside the loop, prevPoint is the point at index i and currPoint is the one before
            // it.
            GeoPoint currPoint = prevPoint;
            prevPoint = trail.getCoordinates().get(i);

            // Process altitude
            if (-99999.0 != prevPoint.getAltitude()) {
                maxAltitude = Math.max(maxAltitude, prevPoint.getAltitude());
                minAltitude = Math.min(minAltitude, prevPoint.getAltitude());
                // Points without an altitude are skipped, so the difference spans across them:
                // altitudes 100, 105 and 103 give a gain of 5 and a loss of 2.
                double altitudeDiff = Double.isNaN(lastAltitude) ? 0 : prevPoint.getAltitude() - lastAltitude;
                if (altitudeDiff > 0)
                    elevationGain += altitudeDiff;
                else
                    elevationLoss += Math.abs(altitudeDiff);
                lastAltitude = prevPoint.getAltitude();
            }

            Location currentLocation = new Location("");
            currentLocation.setLatitude(prevPoint.getLatitude());
            currentLocation.setLongitude(prevPoint.getLongitude());
            double distance = lastPoint.distanceTo(currentLocation);
            // Times are in milliseconds, so a 10000 ms gap is 10 s. Covering 50 m in it gives 5
            // m/s, which counts as moving and is stored as 18 km/h if it is the top speed.
            double timeDiff = (double) (prevPoint.getTime() - currPoint.getTime()) / 1000;

            distanceInMeters += distance;

            // A zero time gap gives speed 0, so that step adds distance but neither moving time
            // nor top speed.
            double speed = (timeDiff == 0) ? 0 : (distance / timeDiff);
            if (speed > maxSpeed)
                maxSpeed = speed;

            // faster than 0.1 m/s counts as moving
            if (speed > 0.1)
                _moveTime += timeDiff;

            lastPoint = currentLocation;
        }

        trail.setDistance(distanceInMeters);
        trail.setMaxElevation(maxAltitude);
        trail.setMinElevation(minAltitude);
        trail.setElevationGain(elevationGain);
        trail.setElevationLoss(elevationLoss);
        // m/s to km/h
        trail.setMaxSpeed(maxSpeed * 3.6);
        trail.setMoveTime((int) _moveTime);
    }
}
