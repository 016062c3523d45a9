/*
 * Creates pool threads named with a prefix and a running index, at a fixed priority and optionally
 * with an uncaught-exception handler. Each runnable the pool hands in is wrapped in
 * StartupShutdownImpl. The wrapper counts the thread in a shared PbConcurrentCounter while it
 * runs, runs the runnable through PbJnaExec.encapsulate and rethrows what it threw.
 * TaskDomainExecutorService waits for that counter to reach zero on shutdown.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentCounter;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.jna.exec.PbJnaExec;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskDomainThreadFactory implements ThreadFactory {
    
    // --==## static methods ##==--
    
    public static TaskDomainThreadFactory newInstance(PbConcurrentCounter runningThreads, String threadNamePrefix) {
        // Overloads without a priority use 5, Thread.NORM_PRIORITY. Overloads without a handler
        // leave the thread's own handler in place.
        return new TaskDomainThreadFactory(runningThreads, threadNamePrefix, 5, PbOptional.empty());
    }

    public static TaskDomainThreadFactory newInstance(PbConcurrentCounter runningThreads, String threadNamePrefix, int threadPriority) {
        return new TaskDomainThreadFactory(runningThreads, threadNamePrefix, threadPriority, PbOptional.empty());
    }

    public static TaskDomainThreadFactory newInstance(PbConcurrentCounter runningThreads, String threadNamePrefix, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        return new TaskDomainThreadFactory(runningThreads, threadNamePrefix, 5, PbOptional.of(uncaughtExceptionHandler));
    }
    
    public static TaskDomainThreadFactory newInstance(PbConcurrentCounter runningThreads, String threadNamePrefix, int threadPriority, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        return new TaskDomainThreadFactory(runningThreads, threadNamePrefix, threadPriority, PbOptional.of(uncaughtExceptionHandler));
    }
    
    // --==## fields ##==--
    
    private final ThreadFactory delegate;
    private final AtomicInteger threadCounter;
    
    private final PbConcurrentCounter runningThreads;
    private final String threadNamePrefix;
    private final int threadPriority;
    private final PbOptional<Thread.UncaughtExceptionHandler> uncaughtExceptionHandler;
    
    // --==## constructors ##==--
    
    private TaskDomainThreadFactory(PbConcurrentCounter runningThreads, String threadNamePrefix, int threadPriority, PbOptional<Thread.UncaughtExceptionHandler> uncaughtExceptionHandler) {
        // Executors.defaultThreadFactory creates non-daemon threads at normal priority; newThread
        // adjusts name, priority and handler afterwards.
        this.delegate = Executors.defaultThreadFactory();
        this.threadCounter = new AtomicInteger(0);
        
        PbArguments.checkNotNull(runningThreads, "runningThreads");
        PbArguments.checkNotNull(threadNamePrefix, "threadNamePrefix");
        PbArguments.checkNotNull(uncaughtExceptionHandler, "uncaughtExceptionHandler");
        // Priority must be 1 to 10, the same range TaskDomainOptions checks.
        if (!(Thread.MIN_PRIORITY <= threadPriority) || !(threadPriority <= Thread.MAX_PRIORITY)) {
            throw new IllegalArgumentException("Invalid threadPriority: " + threadPriority);
        }
        
        this.runningThreads = runningThreads;
        this.threadNamePrefix = threadNamePrefix;
        this.threadPriority = threadPriority;
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }
    
    // --==## public methods ##==--
    
    @Override
    public Thread newThread(Runnable r) {
        // The local delegate is the wrapper and this.delegate is the default factory, so the
        // wrapper, not r, becomes the thread's run target. Names read LOW_PRIORITY_DOMAIN [0],
        // then [1] and so on, taken from an index shared by all threads of this factory.
        final StartupShutdownImpl delegate = new StartupShutdownImpl(this.runningThreads, r);
        final Thread thread = this.delegate.newThread(delegate);
        thread.setName(threadNamePrefix + " [" + threadCounter.getAndIncrement() + "]");
        // Changes the priority only when it differs from what the default factory set.
        if (thread.getPriority() != threadPriority) {
            thread.setPriority(threadPriority);
        }
        if (uncaughtExceptionHandler.isPresent()) {
            thread.setUncaughtExceptionHandler(uncaughtExceptionHandler.get());
        }
        return thread;
    }

    // --==## inner classes ##==--

    private static final class StartupShutdownImpl implements Runnable {

        private final PbConcurrentCounter fixRunningThreads;
        private final Runnable fixDelegate;

        /**
         * Reset at the start of each run and set by the lambda when the wrapped runnable throws.
         */
        private Throwable intException;
        
        private StartupShutdownImpl(PbConcurrentCounter runningThreads, Runnable delegate) {
            PbArguments.checkNotNull(runningThreads, "runningThreads");
            PbArguments.checkNotNull(delegate, "delegate");
            
            this.fixRunningThreads = runningThreads;
            this.fixDelegate = delegate;
        }

        @Override
        public void run() {
            // Runnables are counted for graceful shutdown with runtime error handling included 
            fixRunningThreads.increment();
            // The decrement in finally pairs with the increment above, so the count returns to
            // zero even when the runnable throws, which the shutdown wait relies on.
            try {
                intException = null;
                // The throwable is caught inside the lambda so encapsulate returns normally. It is
                // then rethrown below from run, where it reaches the thread's uncaught-exception
                // handler.
                PbJnaExec.encapsulate(arg -> {
                    try {
                        fixDelegate.run();
                    } catch (Throwable e) {
                        // Remember exception
                        intException = e;
                    }
                }, PbOptional.empty());
                
                // Forward potential exception
                if (intException != null) {
                    // Runnable.run declares no checked exceptions, so Error and RuntimeException
                    // are rethrown as they are and anything else is reported as
                    // PbUnreachableCodeError.
                    if (intException instanceof Error) {
                        throw (Error) intException;
                    } else if (intException instanceof RuntimeException) {
                        throw (RuntimeException) intException;
                    } else {
                        throw new PbUnreachableCodeError();
                    }
                }
            }
            finally {
                fixRunningThreads.decrement();
            }
        }
        
    }
    
}
