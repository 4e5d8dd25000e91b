/*
 * Reports a GPX import that ended in an exception. It runs as a two-argument suspend lambda:
 * invoke builds a fresh copy through create and runs invokeSuspend at once. That body records the
 * "ImportGpxFailed" user action and passes an Error level with formatted text to d_2.H.
 */
package app.gpx;

import java.util.LinkedHashSet;

import app.boundary.EventTracker;
import app.map2.LogLevel;

import app.res.StringResources;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ImportGpxErrorSignal extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Exception error;

    @Override
    public Object invoke(Object o, Object o2) {
        ImportGpxErrorSignal lambda = (ImportGpxErrorSignal) this.create((CoroutineScope) o, (Continuation) o2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {

        // Rethrows if the incoming result holds a failure, before any event is tracked.
        ResultKt.throwOnFailure(result);
        LinkedHashSet sentEvents = EventTracker.sentEvents;
        EventTracker.trackUserAction("ImportGpxFailed");

        LogLevel logLevel = LogLevel.Error;
        String importFailedText = StringResources.getString(2131755669);
        Throwable error = this.error;
        String errorMessage = error.getMessage();
        // An exception without a message is described by its class name, so a bare
        // IllegalStateException yields "IllegalStateException".
        if (errorMessage == null) {
            errorMessage = error.getClass().getSimpleName();
        }

        String errorDetail = errorMessage;
        // Resource 2131755676 is formatted with the failure label first and the error detail
        // second.
        com.bumptech.glide.d_2.H(logLevel, StringResources.formatString(2131755676, importFailedText, errorDetail));

        return Unit.INSTANCE;
    }

    @Override
    public Continuation create(Object value, Continuation continuation) {
        // The continuation-bound copy keeps the same exception, so each invocation reports it
        // again.
        return new ImportGpxErrorSignal(error, continuation);
    }

    public ImportGpxErrorSignal(Exception error, Continuation continuation) {
        super(2, continuation);
        this.error = error;
    }
}
