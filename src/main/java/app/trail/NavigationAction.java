/*
 * Runs one trail-detail action for a Trail and its TrailDetailFragment, selected by kind, and
 * returns Unit. Most branches pass a follow-up object to CallbackExecutor.ensureLogin with the
 * fragment's activity. Kinds 0, 1, 5 and 7 pass a ReportAction with codes 1, 5, 4 and 2. Kinds 3
 * and 4 pass an ExportTrailListener, and kind 6 passes an ExportCoroutine. Kind 2 shares or
 * reports depending on the trail's id. Kind 8 and the default open a map picker at the end or
 * start point.
 */
package app.trail;

import java.util.LinkedHashSet;

import app.boundary.CallbackExecutor;
import app.boundary.EventTracker;
import app.cronet.ipc.ListUtils;
import androidx.fragment.app.FragmentActivity;
import app.host.ExportCoroutine;
import app.model.GeoPoint;
import app.model.Trail;
import app.res.StringResources;

public final class NavigationAction implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final TrailDetailFragment owner;
    public final Trail session;

    public NavigationAction(int kind, Trail session, TrailDetailFragment owner) {
        this.kind = kind;
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Trail session = this.session;
        TrailDetailFragment owner = this.owner;
        // Any kind outside 0–8, such as 9 or -1, reaches default and navigates to the start point.
        switch (kind) {
            case 0:
                int i = TrailDetailFragment.TYPE_UNSPECIFIED;
                owner.getClass();
                CallbackExecutor executor = CallbackExecutor.INSTANCE;
                // The code handed to ReportAction is the only difference between kinds 0, 1, 5 and
                // 7.
                CallbackExecutor.ensureLogin(owner.requireActivity(), new ReportAction(1, session, owner));
                return unit;
            case 1:
                int i2 = TrailDetailFragment.TYPE_UNSPECIFIED;
                owner.getClass();
                CallbackExecutor callbackExecutor = CallbackExecutor.INSTANCE;
                CallbackExecutor.ensureLogin(owner.requireActivity(), new ReportAction(5, session, owner));
                return unit;
            case 2:
                int i3 = TrailDetailFragment.TYPE_UNSPECIFIED;
                owner.getClass();
                // A trail with no id is shared straight away without ensureLogin; one with an id
                // goes through ReportAction code 3 instead.
                if (session.hasNoId()) {
                    ListUtils.shareTrail(owner.requireActivity(), session);
                } else {
                    CallbackExecutor executor2 = CallbackExecutor.INSTANCE;
                    CallbackExecutor.ensureLogin(owner.requireActivity(), new ReportAction(3, session, owner));
                }
                return unit;
            case 3:
                int i4 = TrailDetailFragment.TYPE_UNSPECIFIED;
                owner.getClass();
                CallbackExecutor executorInstance3 = CallbackExecutor.INSTANCE;
                // Kinds 3 and 4 differ only in this boolean: false here, true in kind 4.
                CallbackExecutor.ensureLogin(owner.requireActivity(), new ExportTrailListener(owner, session, false));
                return unit;
            case 4:
                int i5 = TrailDetailFragment.TYPE_UNSPECIFIED;
                owner.getClass();
                CallbackExecutor executorInstance4 = CallbackExecutor.INSTANCE;
                CallbackExecutor.ensureLogin(owner.requireActivity(), new ExportTrailListener(owner, session, true));
                return unit;
            case 5:
                int i6 = TrailDetailFragment.TYPE_UNSPECIFIED;
                CallbackExecutor executor3 = CallbackExecutor.INSTANCE;
                CallbackExecutor.ensureLogin(owner.requireActivity(), new ReportAction(4, session, owner));
                return unit;
            case 6:
                int i7 = TrailDetailFragment.TYPE_UNSPECIFIED;
                FragmentActivity activityHost = owner.requireActivity();
                // The activity, fetched once, serves both as ensureLogin's host and as
                // ExportCoroutine's first argument, with PhotoUploadCallback2 code 1 passed
                // alongside the trail.
                PhotoUploadCallback2 co = new PhotoUploadCallback2(1, session, owner);
                CallbackExecutor executor4 = CallbackExecutor.INSTANCE;
                CallbackExecutor.ensureLogin(activityHost, new ExportCoroutine(activityHost, session, co, null));
                return unit;
            case 7:
                int i8 = TrailDetailFragment.TYPE_UNSPECIFIED;
                owner.getClass();
                CallbackExecutor executor5 = CallbackExecutor.INSTANCE;
                CallbackExecutor.ensureLogin(owner.requireActivity(), new ReportAction(2, session, owner));
                return unit;
            case 8:
                int i9 = TrailDetailFragment.TYPE_UNSPECIFIED;
                LinkedHashSet linkedHashSet = EventTracker.sentEvents;
                // Logged before the lookup, so the event is recorded even when no point is found
                // and no picker opens.
                EventTracker.trackUserAction("NavToEnd");
                owner.getClass();
                // End point is the last coordinate of the recorded list; an empty list falls back
                // to parsing the end GPS string.
                GeoPoint point1 = (GeoPoint) kotlin.collections.CollectionsKt.lastOrNull(session.getCoordinates());
                if (point1 == null) {
                    point1 = TrailDetailFragment.parseCoordinate(session.getEndGps());
                }
                // If parsing also yields null, nothing opens.
                if (point1 != null) {
                    owner.openMapPicker(point1, StringResources.getString(2131755297));
                }
                return unit;
            default:
                int i10 = TrailDetailFragment.TYPE_UNSPECIFIED;
                LinkedHashSet linkedHashSet2 = EventTracker.sentEvents;
                // Same as kind 8 but with the "NavToStart" event, the first coordinate and the
                // start GPS string.
                EventTracker.trackUserAction("NavToStart");
                owner.getClass();
                GeoPoint point2 = (GeoPoint) kotlin.collections.CollectionsKt.firstOrNull(session.getCoordinates());
                if (point2 == null) {
                    point2 = TrailDetailFragment.parseCoordinate(session.getStartGps());
                }
                if (point2 != null) {
                    owner.openMapPicker(point2, StringResources.getString(2131755299));
                }
                return unit;
        }
    }
}
