/*
 * Suspend lambda that unlocks a TrailViewModel, calls publishState and then sets mutableMessage to
 * PlaybackSource.REMOTE. It mirrors SwitchToLocalCoroutine except for that value.
 */
package app.trail;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.debug.DebugSettings;

public final class SwitchToRemoteCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrailViewModel viewModel;

    public SwitchToRemoteCoroutine(TrailViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    public final Continuation create(Object scope, Continuation completion) {
        // Each start gets its own instance tied to the same view model; the scope argument is
        // ignored.
        return new SwitchToRemoteCoroutine(viewModel, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        // Runs invokeSuspend directly and returns Unit without suspending.
        SwitchToRemoteCoroutine coroutine = (SwitchToRemoteCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        // Rethrows if resumed with a failed Result; Unit passes through.
        ResultKt.throwOnFailure(result);
        TrailViewModel viewModel = this.viewModel;
        viewModel.locked = false;
        viewModel.publishState();
        kotlinx.serialization.json.Json json = DebugSettings.json;
        app.res.StringResources unused = app.res.StringResources.INSTANCE;
        // REMOTE is set last, after locked is cleared and publishState has run.
        viewModel.mutableMessage.setValue(PlaybackSource.REMOTE);
        return Unit.INSTANCE;
    }
}
