/*
 * Singleton default dispatcher whose static block builds its scheduler from the SchedulerConfig
 * pool sizes, keep-alive time and name. It refuses to close, and limitedParallelism returns the
 * dispatcher itself once the request reaches the core pool size.
 */
package app.scheduler;

import dispatching.Dispatcher;
import limits.Parallelism;

public final class DefaultDispatcher extends BaseDispatcher {
    public static final DefaultDispatcher INSTANCE;

    static {
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        int corePoolSize = SchedulerConfig.corePoolSize;
        int maxPoolSize = SchedulerConfig.maxPoolSize;
        long idleWorkerKeepAliveNs = SchedulerConfig.idleWorkerKeepAliveNs;
        String schedulerName = SchedulerConfig.schedulerName;
        defaultDispatcher.scheduler = new StorageUtils(schedulerName, corePoolSize, idleWorkerKeepAliveNs, maxPoolSize);
        INSTANCE = defaultDispatcher;
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final Dispatcher limitedParallelism(int i) {
        Parallelism.check(i);
        // The request is validated first. Example with corePoolSize 8: a request of 8 or 16
        // returns this, and 4 returns the superclass's limited view.
        return i >= SchedulerConfig.corePoolSize ? this : super.limitedParallelism(i);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
