/*
 * Finishes a successful GPX import. invoke builds a copy through create and runs invokeSuspend at
 * once. That body records the "ImportGpx" action, saves the imported trail in TrailStore and then
 * passes the result's display string to d_2.H at Success level.
 */
package app.gpx;

import java.util.LinkedHashSet;

import app.boundary.EventTracker;
import app.boundary.TrailStore;
import app.geo.TrailImportResult;
import app.map2.LogLevel;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ImportGpxSuccess extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrailImportResult importer;

    @Override
    public Object invoke(Object o, Object o2) {
        ImportGpxSuccess lambda = (ImportGpxSuccess) this.create((CoroutineScope) o, (Continuation) o2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);

        LinkedHashSet sentEvents = EventTracker.sentEvents;
        EventTracker.trackUserAction("ImportGpx");
        TrailStore trailStore = TrailStore.INSTANCE;
        // Saving comes before the message, so if saveTrail throws, no success text is passed on.
        trailStore.saveTrail(importer.getTrail());
        com.bumptech.glide.d_2.H(LogLevel.Success, importer.toDisplayString());

        return Unit.INSTANCE;
    }

    @Override
    public Continuation create(Object value, Continuation continuation) {
        // Each copy keeps the same import result, so running it twice saves the same trail twice.
        return new ImportGpxSuccess(importer, continuation);
    }

    public ImportGpxSuccess(TrailImportResult importer, Continuation continuation) {
        super(2, continuation);
        this.importer = importer;
    }
}
