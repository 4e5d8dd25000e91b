/*
 * Suspend lambda that clears a TrailViewModel's locked flag, calls publishState, then sets
 * mutableSelection to the given message.
 */
package app.trail;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ShowMessageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String message;
    public final TrailViewModel viewModel;

    public ShowMessageCoroutine(TrailViewModel viewModel, String message, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.message = message;
    }

    public final Continuation create(Object scope, Continuation completion) {
        // Each start gets a new instance with the same view model and message; the scope is
        // ignored.
        return new ShowMessageCoroutine(viewModel, message, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        // Runs the body at once on the calling thread and returns Unit.
        ShowMessageCoroutine coroutine = (ShowMessageCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        TrailViewModel viewModel = this.viewModel;
        viewModel.locked = false;
        viewModel.publishState();
        // The message is set as given, with no null check or fallback, unlike ShowErrorCoroutine.
        viewModel.mutableSelection.setValue(message);
        return Unit.INSTANCE;
    }
}
