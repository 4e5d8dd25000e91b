/*
 * Dispatcher base that passes each runnable to its StorageUtils scheduler through
 * dispatchDefaults, with 6 for a normal dispatch and 2 for a yielding one. A subclass must set
 * scheduler before anything is dispatched.
 */
package app.scheduler;

import coroutines.ExecutionContext;
import dispatching.ExecutorDispatcher;

public abstract class BaseDispatcher extends ExecutorDispatcher {
    public StorageUtils scheduler;

    @Override
    public final void dispatch(ExecutionContext context, Runnable runnable) {
        StorageUtils.dispatchDefaults(this.scheduler, runnable, 6);
    }

    @Override
    public final void dispatchYield(ExecutionContext context, Runnable runnable) {
        StorageUtils.dispatchDefaults(this.scheduler, runnable, 2);
    }
}
