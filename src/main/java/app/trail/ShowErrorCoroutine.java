/*
 * Suspend lambda that reports an exception on a TrailViewModel. It clears locked and calls
 * publishState, then sets mutableSelection to the exception's localized message, or to a resource
 * string when that is null.
 */
package app.trail;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.res.StringResources;

public final class ShowErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Exception error;
    public final TrailViewModel viewModel;

    public ShowErrorCoroutine(TrailViewModel viewModel, Exception error, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.error = error;
    }

    public final Continuation create(Object scope, Continuation completion) {
        // A fresh instance with the same view model and exception is built for each start; the
        // scope is not used.
        return new ShowErrorCoroutine(viewModel, error, completion);
    }

    /**
     * Runs the body immediately and returns Unit.
     */
    public final Object invoke(Object scope, Object completion) {
        ShowErrorCoroutine coroutine = (ShowErrorCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        TrailViewModel viewModel = this.viewModel;
        // locked goes false before publishState, the same order the other TrailViewModel
        // coroutines use.
        viewModel.locked = false;
        viewModel.publishState();
        String localizedMessage = error.getLocalizedMessage();
        // An exception created without a message, such as new Exception(), has a null localized
        // message by default, so the resource string is shown.
        viewModel.mutableSelection.setValue(localizedMessage != null ? localizedMessage : StringResources.getString(2131755124));
        return Unit.INSTANCE;
    }
}
