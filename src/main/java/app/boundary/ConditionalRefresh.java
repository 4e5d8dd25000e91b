package app.boundary;

import core.UnitValue;
import coroutines.ContinuationHandle;
import flow.ValueCollector;

public final class ConditionalRefresh implements ValueCollector {
    public static final ConditionalRefresh INSTANCE = new ConditionalRefresh();

    @Override
    public final Object emit(Object obj, ContinuationHandle continuation) {
        // Refreshes only when the emitted value is true and tracking is on. Both values must be
        // Booleans or the casts throw.
        if (((Boolean) obj).booleanValue() && ((Boolean) TrackingController.trackingState.g()).booleanValue()) {
            TrackingController.refreshStates();
        }
        return UnitValue.INSTANCE;
    }
}
