package app.trail;

import app.boundary.TrailStore;
import app.model.Trail;

/**
 * Coroutine body that saves the given trail as unfinished through the shared store; it does no
 * suspension, so it completes in one pass.
 */
public final class SessionRefreshCoroutine extends K3.i implements R3.p_2 {
    public final Trail session;

    public SessionRefreshCoroutine(Trail session, I3.e_2 continuation) {
        super(2, continuation);
        this.session = session;
    }

    public final I3.e_2 create(Object scope, I3.e_2 completion) {
        return new SessionRefreshCoroutine(session, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        SessionRefreshCoroutine coroutine = (SessionRefreshCoroutine) create((d4.u_2) scope, (I3.e_2) completion);
        E3.B_2 unit = E3.B_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        E3.a_2.e(result);
        TrailStore instance = TrailStore.instance;
        // The save call reads the singleton directly, so the local copy above has no effect on
        // which store is used.
        TrailStore.instance.saveUnfinishedTrail(session);
        return E3.B_2.a;
    }
}
