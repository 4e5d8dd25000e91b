/*
 * Flow collector that calls TrackingController.refreshStates only when the emitted value is true
 * and the tracking flow currently holds true; each emission returns Unit.
 */
package app.boundary;


public final class ConditionalRefresh implements kotlinx.coroutines.flow.FlowCollector<Object> {
    public static final ConditionalRefresh INSTANCE = new ConditionalRefresh();

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
        // The cast requires every emitted value to be a Boolean.
        if (((Boolean) obj).booleanValue() && TrackingController.INSTANCE.getTrackingFlow().getValue().booleanValue()) {
            TrackingController.INSTANCE.refreshStates();
        }
        return kotlin.Unit.INSTANCE;
    }
}
