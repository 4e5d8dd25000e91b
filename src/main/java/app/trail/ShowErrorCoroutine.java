package app.trail;

import app.res.StringResources;

/**
 * Clears the lock, publishes the state, and shows the exception text, or a fallback string when
 * the exception has no localized message.
 */
public final class ShowErrorCoroutine extends K3.i implements R3.p_2 {
    public final Exception error;
    public final TrackViewModel viewModel;

    public ShowErrorCoroutine(TrackViewModel viewModel, Exception error, I3.e_2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.error = error;
    }

    public final I3.e_2 create(Object scope, I3.e_2 completion) {
        return new ShowErrorCoroutine(viewModel, error, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        ShowErrorCoroutine coroutine = (ShowErrorCoroutine) create((d4.u_2) scope, (I3.e_2) completion);
        E3.B_2 unit = E3.B_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        E3.a_2.e(result);
        TrackViewModel viewModel = this.viewModel;
        viewModel.locked = false;
        viewModel.publishState();
        String localizedMessage = error.getLocalizedMessage();
        // Exceptions without a message still produce visible text instead of a null event.
        viewModel.mutableSelection.j(localizedMessage != null ? localizedMessage : StringResources.getString(2131755124));
        return E3.B_2.a;
    }
}
