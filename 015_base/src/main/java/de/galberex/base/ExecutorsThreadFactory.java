package de.galberex.base;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates a thread factory with a thread name prefix, a thread priority and an
 * uncaught exception handler.
 * 
 * Intended to be used as thread factory for {@link Executors}s.
 * 
 */
public final class ExecutorsThreadFactory implements ThreadFactory {

	public static ExecutorsThreadFactory newInstance(final String threadNamePrefix) {
		// 5 equals Thread.NORM_PRIORITY.
		return new ExecutorsThreadFactory(threadNamePrefix, 5 /* default priority */, Optional.empty());
	}

	public static ExecutorsThreadFactory newInstance(final String threadNamePrefix, int threadPriority) {
		return new ExecutorsThreadFactory(threadNamePrefix, threadPriority, Optional.empty());
	}

	public static ExecutorsThreadFactory newInstance(final String threadNamePrefix,
		final Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {

		return new ExecutorsThreadFactory(threadNamePrefix, 5 /* default priority */,
			Optional.of(uncaughtExceptionHandler));
	}

	public static ExecutorsThreadFactory newInstance(final String threadNamePrefix, int threadPriority,
		final Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {

		return new ExecutorsThreadFactory(threadNamePrefix, threadPriority, Optional.of(uncaughtExceptionHandler));
	}

	private final ThreadFactory delegate;

	private final AtomicInteger threadCounter;

	private final String threadNamePrefix;

	private final int threadPriority;

	private final Optional<Thread.UncaughtExceptionHandler> uncaughtExceptionHandler;

	/**
	 * Creates a new thread factory with a thread name prefix, a thread priority,
	 * and an uncaught exception handler.
	 * 
	 * @param threadNamePrefix         The created thread's name prefix; must not be
	 *                                 {@code null}.
	 * @param threadPriority           The created thread's priority. Must be in the
	 *                                 interval 1-10; see
	 *                                 {@link Thread#setPriority(int)}.
	 * @param uncaughtExceptionHandler The optional uncaught exception handler for
	 *                                 the created threads, e.g. a logging handler.
	 * @throws NullPointerException     when {@code threadNamePrefix} or
	 *                                  {@code uncaughtExceptionHandler} is
	 *                                  {@code null}.
	 * @throws IllegalArgumentException when {@code threadPriority} is not in the
	 *                                  interval 1-10; see
	 *                                  {@link Thread#setPriority(int)}.
	 */
	private ExecutorsThreadFactory(final String threadNamePrefix, final int threadPriority,
		final Optional<Thread.UncaughtExceptionHandler> uncaughtExceptionHandler) {

		super();

		// The delegate supplies the base thread; this factory only renames it and adjusts priority
		// and handler.
		this.delegate = Executors.defaultThreadFactory();
		this.threadCounter = new AtomicInteger(0);

		Arguments.checkNotNull(threadNamePrefix, "threadNamePrefix");
		// This checks the Optional wrapper; a null handler passed to a public newInstance already
		// fails in Optional.of before this point.
		Arguments.checkNotNull(uncaughtExceptionHandler, "uncaughtExceptionHandler");
		// Range check against 1..10 so that setPriority in newThread cannot throw later.
		if (Thread.MIN_PRIORITY <= threadPriority && threadPriority <= Thread.MAX_PRIORITY) {

			this.threadNamePrefix = threadNamePrefix;
			this.threadPriority = threadPriority;
			this.uncaughtExceptionHandler = uncaughtExceptionHandler;
		} else {
			throw new IllegalArgumentException("Invalid threadPriority: " + threadPriority);
		}
	}

	@Override
	public Thread newThread(final Runnable r) {

		final Thread thread = delegate.newThread(r);
		// Names run "prefix [0]", "prefix [1]", ...; the atomic counter keeps numbers unique
		// across concurrently created threads.
		thread.setName(threadNamePrefix + " [" + threadCounter.getAndIncrement() + "]");
		// The default factory sets normal priority, so setPriority is called only when a different
		// one was asked for.
		if (thread.getPriority() != threadPriority) {
			thread.setPriority(threadPriority);
		}
		// With no handler the thread keeps the default uncaught exception handling.
		if (uncaughtExceptionHandler.isPresent()) {
			thread.setUncaughtExceptionHandler(uncaughtExceptionHandler.get());
		}
		return thread;
	}

}
