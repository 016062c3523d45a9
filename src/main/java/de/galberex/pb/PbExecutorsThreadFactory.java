package de.galberex.pb;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread-factory implementation with configurable thread names, priority and uncaught exception handler.
 * <p>
 * Features of this implementation is as follows:
 * <p>
 * <ul>
 * <li>prefix the thread-name</li>
 * <li>adds simple thread-counter to the thread-name for the prefix-name</li>
 * <li>apply a given thread-priority</li>
 * <li>apply a given {@link Thread.UncaughtExceptionHandler}</li>
 * <li>default-thread implementation of {@link Executors#defaultThreadFactory()}</li>
 * </ul>
 */
public final class PbExecutorsThreadFactory implements ThreadFactory {
  /**
   * Creates a new instance.
   *
   * @param threadNamePrefix The prefix name for threads produced.
   */
  public static PbExecutorsThreadFactory newInstance(String threadNamePrefix) {
    // Uses normal priority and leaves the delegate's default uncaught-exception handling in place.
    return new PbExecutorsThreadFactory(threadNamePrefix, Thread.NORM_PRIORITY, PbOptional.<Thread.UncaughtExceptionHandler>empty());
  }

  /**
   * Creates a new instance.
   *
   * @param threadNamePrefix The prefix name for threads produced.
   * @param threadPriority The priority for the threads.
   */
  public static PbExecutorsThreadFactory newInstance(String threadNamePrefix, int threadPriority) {
    return new PbExecutorsThreadFactory(threadNamePrefix, threadPriority, PbOptional.<Thread.UncaughtExceptionHandler>empty());
  }

  /**
   * Creates a new instance.
   *
   * @param threadNamePrefix The prefix name for threads produced.
   * @param uncaughtExceptionHandler The {@link Thread.UncaughtExceptionHandler} for threads produced.
   */
  public static PbExecutorsThreadFactory newInstance(String threadNamePrefix, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
    return new PbExecutorsThreadFactory(threadNamePrefix, Thread.NORM_PRIORITY, PbOptional.of(uncaughtExceptionHandler));
  }

  /**
   * Creates a new instance.
   *
   * @param threadNamePrefix The prefix name for threads produced.
   * @param threadPriority The priority for the threads.
   * @param uncaughtExceptionHandler The {@link Thread.UncaughtExceptionHandler} for threads produced.
   */
  public static PbExecutorsThreadFactory newInstance(String threadNamePrefix, int threadPriority, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
    return new PbExecutorsThreadFactory(threadNamePrefix, threadPriority, PbOptional.of(uncaughtExceptionHandler));
  }

  // ==================================================================================================================

  private final ThreadFactory delegate = Executors.defaultThreadFactory();
  /**
   * Shared by every thread from this factory, so names are numbered from 0 upward in creation
   * order.
   */
  private final AtomicInteger threadCounter = new AtomicInteger(0);

  private final String threadNamePrefix;
  private final int threadPriority;
  private final PbOptional<Thread.UncaughtExceptionHandler> uncaughtExceptionHandler;

  /**
   * Creates a new instance.
   *
   * @param threadNamePrefix The prefix name for threads produced.
   * @param threadPriority The priority for the threads.
   * @param uncaughtExceptionHandler The {@link Thread.UncaughtExceptionHandler} for threads produced.
   */
  private PbExecutorsThreadFactory(String threadNamePrefix, int threadPriority, PbOptional<Thread.UncaughtExceptionHandler> uncaughtExceptionHandler) {
    PbArguments.checkNotNull(threadNamePrefix, "threadNamePrefix");
    PbArguments.checkNotNull(uncaughtExceptionHandler, "uncaughtExceptionHandler");
    // Rejects priorities outside 1 to 10 here, before any thread is created, instead of failing
    // later in setPriority.
    if (!(Thread.MIN_PRIORITY <= threadPriority) || !(threadPriority <= Thread.MAX_PRIORITY)) {
      throw new IllegalArgumentException("Invalid threadPriority: " + threadPriority);
    }
    this.threadNamePrefix = threadNamePrefix;
    this.threadPriority = threadPriority;
    this.uncaughtExceptionHandler = uncaughtExceptionHandler;
  }

  @Override
  public Thread newThread(Runnable r) {
    // The default factory's thread settings are kept; only the name, priority and handler are
    // changed afterwards.
    Thread thread = delegate.newThread(r);
    // For example, the prefix "io" gives thread names "io [0]", "io [1]" and so on.
    thread.setName(threadNamePrefix + " [" + threadCounter.getAndIncrement() + "]");
    // setPriority is called only when the priority differs from the thread's current one.
    if (thread.getPriority() != threadPriority) {
      thread.setPriority(threadPriority);
    }
    if (uncaughtExceptionHandler.isPresent()) {
      thread.setUncaughtExceptionHandler(uncaughtExceptionHandler.get());
    }
    return thread;
  }
}
