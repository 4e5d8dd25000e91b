package app.trail;

import app.debug.DebugSettings;

/**
 * Clears the lock, publishes the state, runs the string resource init, and then reports the remote
 * source.
 */
public final class SwitchToRemoteCoroutine extends K3.i implements R3.p_2 {
    public final TrackViewModel viewModel;

    public SwitchToRemoteCoroutine(TrackViewModel viewModel, I3.e_2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    public final I3.e_2 create(Object scope, I3.e_2 completion) {
        return new SwitchToRemoteCoroutine(viewModel, completion);
    }

    public final Object invoke(Object scope, Object completion) {
        SwitchToRemoteCoroutine coroutine = (SwitchToRemoteCoroutine) create((d4.u_2) scope, (I3.e_2) completion);
        E3.B_2 unit = E3.B_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        E3.a_2.e(result);
        TrackViewModel viewModel = this.viewModel;
        viewModel.locked = false;
        viewModel.publishState();
        kotlinx.serialization.json.m_2 json = DebugSettings.json;
        // Resources are set up before the REMOTE event, so listeners reacting to it can already
        // read the strings.
        app.res.StringResources.init();
        viewModel.mutableMessage.j(PlaybackSource.REMOTE);
        return E3.B_2.a;
    }
}
