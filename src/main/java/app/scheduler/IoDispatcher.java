/*
 * I/O dispatcher with no scheduler of its own. Each task goes to the Default dispatcher's
 * scheduler in SchedulerConfig.blockingMode, with the last flag true only for dispatchYield.
 */
package app.scheduler;

import coroutines.ExecutionContext;
import dispatching.Dispatcher;
import limits.Parallelism;

public final class IoDispatcher extends Dispatcher {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(ExecutionContext context, Runnable runnable) {
        DefaultDispatcher.INSTANCE.scheduler.dispatch(runnable, SchedulerConfig.blockingMode, false);
    }

    @Override
    public final void dispatchYield(ExecutionContext context, Runnable runnable) {
        DefaultDispatcher.INSTANCE.scheduler.dispatch(runnable, SchedulerConfig.blockingMode, true);
    }

    @Override
    public final Dispatcher limitedParallelism(int i) {
        Parallelism.check(i);
        // Requests of at least maxPoolSize return this; smaller ones get a limited view.
        return i >= SchedulerConfig.maxPoolSize ? this : super.limitedParallelism(i);
    }
}
