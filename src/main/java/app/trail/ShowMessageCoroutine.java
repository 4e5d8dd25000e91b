package app.trail;

/**
 * Clears the view model's lock, publishes its state, and then emits the message as a selection
 * event.
 */
public final class ShowMessageCoroutine extends K3.i implements R3.p_2 {
    public final String message;
    public final TrackViewModel viewModel;

    public ShowMessageCoroutine(TrackViewModel viewModel, String message, I3.e_2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.message = message;
    }

    public final I3.e_2 create(Object scope, I3.e_2 completion) {
        return new ShowMessageCoroutine(viewModel, message, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        ShowMessageCoroutine coroutine = (ShowMessageCoroutine) create((d4.u_2) scope, (I3.e_2) completion);
        E3.B_2 unit = E3.B_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        E3.a_2.e(result);
        TrackViewModel viewModel = this.viewModel;
        // The lock is released before the state is published, so observers never see the message
        // while still locked.
        viewModel.locked = false;
        viewModel.publishState();
        viewModel.mutableSelection.j(message);
        return E3.B_2.a;
    }
}
