/*
 * Reports a GPX import whose result came back unsuccessful rather than throwing. invoke makes a
 * copy via create and runs invokeSuspend directly. That body records the same "ImportGpxFailed"
 * action as the exception path, so the two failure kinds share one event name. It then hands the
 * result's display string to d_2.H at Error level.
 */
package app.gpx;

import java.util.LinkedHashSet;

import app.boundary.EventTracker;
import app.geo.TrailImportResult;
import app.map2.LogLevel;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ImportGpxFailedSignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrailImportResult importer;

    @Override
    public Object invoke(Object o, Object o2) {
        ImportGpxFailedSignal lambda = (ImportGpxFailedSignal) this.create((CoroutineScope) o, (Continuation) o2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {

        // Rethrows a failed incoming result before anything is tracked or shown.
        ResultKt.throwOnFailure(result);

        LinkedHashSet sentEvents = EventTracker.sentEvents;
        EventTracker.trackUserAction("ImportGpxFailed");

        com.bumptech.glide.d_2.H(LogLevel.Error, this.importer.toDisplayString());

        return Unit.INSTANCE;
    }

    @Override
    public Continuation create(Object value, Continuation continuation) {
        // The copy carries the same result object, bound to the new continuation.
        return new ImportGpxFailedSignal(importer, continuation);
    }

    public ImportGpxFailedSignal(TrailImportResult importer, Continuation continuation) {
        super(2, continuation);
        this.importer = importer;
    }
}
