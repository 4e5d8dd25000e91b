/*
 * Suspend lambda that hands its Trail to TrailStore's saveUnfinishedTrail and completes with Unit
 * without suspending.
 */
package app.trail;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.boundary.TrailStore;
import app.model.Trail;

public final class SessionRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Trail session;

    public SessionRefreshCoroutine(Trail session, Continuation continuation) {
        super(2, continuation);
        this.session = session;
    }

    /**
     * Each call builds a new instance carrying the same trail and the given completion; the scope
     * is ignored.
     */
    public final Continuation create(Object scope, Continuation completion) {
        return new SessionRefreshCoroutine(session, completion);
    }

    /**
     * Runs the fresh copy's body at once on the caller's thread and returns Unit.
     */
    public final Object invoke(Object scope, Object completion) {
        SessionRefreshCoroutine coroutine = (SessionRefreshCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        // Rethrows if resumed with a failed Result; a Unit argument passes through.
        ResultKt.throwOnFailure(result);
        TrailStore instance = TrailStore.getInstance();
        TrailStore.getInstance().saveUnfinishedTrail(session);
        return Unit.INSTANCE;
    }
}
