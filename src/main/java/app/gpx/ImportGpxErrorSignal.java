package app.gpx;

import java.util.LinkedHashSet;

import app.boundary.EventTracker;
import app.map2.LogLevel;

import app.res.StringResources;

import coroutines.CoroutineScope;

import core.ResultUtils;
import core.UnitValue;

import continuations.Continuation;

import lambdas.SuspendLambda;

import functions.BooleanCallback;

/**
 * Coroutine step that reports an exception thrown during GPX import.
 */
public final class ImportGpxErrorSignal extends SuspendLambda implements BooleanCallback {

    public final Exception error;

    @Override
    public Object invoke(Object o, Object o2) {
        // invoke builds a fresh instance through create and runs it synchronously with Unit.
        ImportGpxErrorSignal lambda = (ImportGpxErrorSignal) this.create((CoroutineScope) o, (Continuation) o2);
        UnitValue unit = UnitValue.VALUE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {

        // A failed resumed result is rethrown before tracking or messaging.
        ResultUtils.throwOnFailure(result);
        LinkedHashSet sentEvents = EventTracker.sentEvents;
        EventTracker.trackUserAction("ImportGpxFailed");

        LogLevel logLevel = LogLevel.Error;
        String importFailedText = StringResources.getString(2131755669);
        Throwable error = this.error;
        String errorMessage = error.getMessage();
        // Exceptions without a message fall back to their simple class name, so the detail is
        // never null.
        if (errorMessage == null) {
            errorMessage = error.getClass().getSimpleName();
        }

        String errorDetail = errorMessage;
        // The generic failure text and the detail are formatted into one resource string.
        com.bumptech.glide.d_2.H(logLevel, StringResources.getString(2131755676, importFailedText, errorDetail));

        return UnitValue.VALUE;
    }

    @Override
    public Continuation create(Object value, Continuation continuation) {
        return new ImportGpxErrorSignal(error, continuation);
    }

    public ImportGpxErrorSignal(Exception error, Continuation continuation) {
        super(2, continuation);
        this.error = error;
    }
}
