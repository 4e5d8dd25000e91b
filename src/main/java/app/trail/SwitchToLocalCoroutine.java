package app.trail;

/**
 * Clears the lock, publishes the state, and then reports that playback uses the local source.
 */
public final class SwitchToLocalCoroutine extends K3.i implements R3.p_2 {
    public final TrackViewModel viewModel;

    public SwitchToLocalCoroutine(TrackViewModel viewModel, I3.e_2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    public final I3.e_2 create(Object scope, I3.e_2 completion) {
        return new SwitchToLocalCoroutine(viewModel, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        SwitchToLocalCoroutine coroutine = (SwitchToLocalCoroutine) create((d4.u_2) scope, (I3.e_2) completion);
        E3.B_2 unit = E3.B_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        E3.a_2.e(result);
        TrackViewModel viewModel = this.viewModel;
        // The unlock and publish come before the source event, so listeners see an unlocked state
        // when they react.
        viewModel.locked = false;
        viewModel.publishState();
        viewModel.mutableMessage.j(PlaybackSource.LOCAL);
        return E3.B_2.a;
    }
}
