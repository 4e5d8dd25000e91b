/*
 * Thread factory that gives every created thread the same fixed name and daemon flag; names carry
 * no counter, so concurrently running threads share one name.
 */
package app.capture;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	public final String threadName;
	public final boolean daemon;
	public NamedThreadFactory(String threadName, boolean daemon) {
		this.threadName = threadName;
		this.daemon = daemon;
	}
	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, threadName);
		thread.setDaemon(daemon);
		return thread;
	}
}
