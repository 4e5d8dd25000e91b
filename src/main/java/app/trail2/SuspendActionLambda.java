/*
 * Three-argument suspend lambda that pairs two values: selector 0 pairs a GeoPoint with a
 * DeviceOrientation, and any other value pairs a LiveTrackState with a GeoPoint. invoke copies its
 * two inputs into a new instance's account and payload fields, then at once runs invokeSuspend on
 * it, which returns the Pair.
 */
package app.trail2;

import app.boundary.LiveTrackState;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import app.location2.DeviceOrientation;
import app.model.GeoPoint;

public final class SuspendActionLambda extends SuspendLambda implements Function3 {
    public GeoPoint account;
    public Object payload;
    public final int selector;

    public SuspendActionLambda(int i, Continuation continuation, int i1) {
        super(i, continuation);
        selector = i1;
    }

    @Override
    public final Object invoke(Object obj, Object obj1, Object obj2) {
        switch(selector) {
            case 0: {
                GeoPoint geopoint = (GeoPoint)obj;
                DeviceOrientation orientation = (DeviceOrientation)obj1;
                Continuation continuation = (Continuation)obj2;
                // A fresh instance per call keeps the fields of separate calls apart; 3 is the
                // lambda's arity and the last argument is the continuation.
                SuspendActionLambda suspendactionlambda = new SuspendActionLambda(3, continuation, 0);
                suspendactionlambda.account = geopoint;
                suspendactionlambda.payload = orientation;
                return suspendactionlambda.invokeSuspend(Unit.INSTANCE);
            }

            default: {
                LiveTrackState state = (LiveTrackState)obj;
                GeoPoint geopoint = (GeoPoint)obj1;
                Continuation continuation = (Continuation)obj2;
                SuspendActionLambda suspendactionlambda = new SuspendActionLambda(3, continuation, 1);
                suspendactionlambda.payload = state;
                suspendactionlambda.account = geopoint;
                return suspendactionlambda.invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch(selector) {
            case 0: {
                GeoPoint obj1 = account;
                DeviceOrientation obj2 = (DeviceOrientation)payload;
                // throwOnFailure rethrows if the value passed in is a failure result; invoke
                // passes Unit, so the Pair is returned directly.
                ResultKt.throwOnFailure(obj);
                return new Pair(obj1, obj2);
            }

            default: {
                LiveTrackState obj2 = (LiveTrackState)payload;
                GeoPoint obj1 = account;
                ResultKt.throwOnFailure(obj);
                return new Pair(obj2, obj1);
            }
        }
    }
}
