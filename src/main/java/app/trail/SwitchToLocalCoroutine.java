/*
 * Suspend lambda that unlocks a TrailViewModel, calls publishState and then sets mutableMessage to
 * PlaybackSource.LOCAL.
 */
package app.trail;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SwitchToLocalCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrailViewModel viewModel;

    public SwitchToLocalCoroutine(TrailViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    public final Continuation create(Object scope, Continuation completion) {
        // Builds a new instance for the same view model and completion; the scope is not used.
        return new SwitchToLocalCoroutine(viewModel, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        // Executes the body straight away without suspending and returns Unit.
        SwitchToLocalCoroutine coroutine = (SwitchToLocalCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        TrailViewModel viewModel = this.viewModel;
        viewModel.locked = false;
        viewModel.publishState();
        // Set only after publishState has run, so observers of mutableMessage see LOCAL after the
        // unlock.
        viewModel.mutableMessage.setValue(PlaybackSource.LOCAL);
        return Unit.INSTANCE;
    }
}
