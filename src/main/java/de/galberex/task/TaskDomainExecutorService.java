/*
 * Runs a domain's runnables on a thread pool shaped by TaskDomainOptions and registers each
 * service's state in a static set, so that _shutdownWait can drain them all. The per-service state
 * lives in a separate Data object that stays in that set after the service itself is released.
 * Release only unblocks Data's barrier. _shutdownWait then passes that barrier, shuts the pool
 * down, waits for it to terminate and waits until the thread factory's running counter drops to
 * zero. After _shutdownWait the set is null and newInstance refuses new services.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Barrier;
import de.galberex.pb.PbConcurrentCounter;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implementation: For details see {@link ExecutorService}
 *
 */
public class TaskDomainExecutorService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TaskModule.INSTANCE, TaskDomainExecutorService.class);
    
    // --==## statics ##==--
    
    private static final Object servicesMonitor = new Object();
    /**
     * Null once _shutdownWait has run, and read and written only under servicesMonitor. Data does
     * not override equals, so entries differ by identity.
     */
    private static HashSet<Data> servicesData = new HashSet<>();
            
    /**
     * Swaps the set out under the monitor and waits outside it, so a concurrent newInstance does
     * not block for the whole wait but sees null and fails. A second call fails the not-null
     * assertion. Each service is waited on in turn and blocks until it is released, so every
     * registered service has to be released, for example through TaskDomain._shutdown, for this to
     * return.
     */
    public static void _shutdownWait() {
        HashSet<Data> set;
        synchronized (servicesMonitor) {
            PbAsserts.assertNotNull(servicesData, "services");
            set = servicesData;
            servicesData = null;
        }
        
        for (Data serviceData : set) {
            // Blocks until the service is terminated
            serviceData.waitForTermination();
            serviceData.release();
        }
    }
    
    /**
     * After shutdown, no more services can be created.
     */
    public static TaskDomainExecutorService newInstance(
            TraceStream trs,
            String name,
            TaskDomainOptions options) {
                
        TaskDomainExecutorService result;
        
        // Creating and registering under the same monitor as _shutdownWait means a service either
        // lands in the set that gets drained or is refused, never created unseen.
        synchronized (servicesMonitor) {
            if (servicesData == null) {
                throw new IllegalArgumentException("Cannot create " + TaskDomainExecutorService.class.getSimpleName() + ". Module already shut down.");
            }
            
            result = new TaskDomainExecutorService(trs, name, options);
            servicesData.add(result.data);
        }
        
        return result;
    }
    
    // --==## fields ##==--
    
    private static class Data {
        private String name;
        
        private TraceStream trs;
        
        // Is unblocked in onRelease
        private Barrier inUseBarrier;
        
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
        
        private ExecutorService executorService;
        
        /**
         * Counts the worker threads currently inside StartupShutdownImpl.run. Every thread the
         * factory creates increments it on start and decrements it on exit.
         */
        private PbConcurrentCounter runningThreads = PbConcurrentCounter.newInstance();
        
        private void waitForTermination() {
            final String trsMethod = "waitForTermination";
            
            // Wait until the service is released
            trs.append(TaskDomainExecutorService.class, trsMethod, "Shutting down task domain...");
            try {
                // An interrupt here only restores the flag and falls through to the shutdown
                // steps.
                inUseBarrier.pass();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            trs.append(TaskDomainExecutorService.class, trsMethod, "Shutting down task domain successful.");
            
            // Signal to the executor service: "No new runnables from now on!"
            trs.append(TaskDomainExecutorService.class, trsMethod, "Shutting down executor service...");
            // shutdown lets queued and running runnables finish but rejects new ones.
            // awaitTermination with Long.MAX_VALUE nanoseconds waits, in practice, without bound.
            executorService.shutdown();
            boolean terminated = executorService.isTerminated();
            if (!terminated) {
                trs.append(TaskDomainExecutorService.class, trsMethod, "Waiting for executor service termination... (infinite)");
                try {
                    terminated = executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            trs.append(TaskDomainExecutorService.class, trsMethod, "Shutting down executor service successful.");
            
            // Wait until all encapsulating runnables are completed
            final int count = runningThreads.getCount();
            trs.appendFmt(TaskDomainExecutorService.class, trsMethod, "Waiting for the encapsulating runnables to complete... Count: %d", new Object[] {count});
            try {
                // The pool can report termination before each worker thread has left its
                // StartupShutdownImpl wrapper, whose finally block decrements this counter, so
                // waiting for zero covers that gap.
                runningThreads.awaitZero();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            trs.append(TaskDomainExecutorService.class, trsMethod, "Waiting for the encapsulating runnables to complete successful.");
        }
        
        private void release() {
            // Drops the trace stream reference retained in the service constructor. It is called
            // only after waitForTermination has finished with the stream.
            References.cleanup(this.trs);
        }
    }

    /**
     * State shared by the service, its uncaught-exception handler and the shutdown wait. Apart
     * from runningThreads, all of it is filled in by the service constructor.
     */
    private final Data data = new Data();
    
    // --==## constructors ##==--
    
    private TaskDomainExecutorService(
            TraceStream trs,
            String name,
            TaskDomainOptions options) {
        super(SORT);
        
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(options, "options");
        
        data.name = name;
        
        // Retained so the stream outlives a TaskDomain that cleans up its own reference earlier.
        // Data.release drops it.
        data.trs = References.retain(trs);
        
        data.inUseBarrier = Barrier.newInstance(true);
        
        // Marks the trace stream notable and records the throwable and the thread name. It is
        // installed on every pool thread, so it receives what StartupShutdownImpl rethrows from a
        // task.
        data.uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                data.trs.setNotable();
                data.trs.appendBuffer(getClass(), "uncaughtException", "Uncaught exception: " + e.getClass().getName() + " in " + t.getName(), e, false);
                data.trs.setProperty("uncaughtException", e);
            }
        };
        
        final TaskDomainThreadFactory factory = TaskDomainThreadFactory.newInstance(
                data.runningThreads,
                name, 
                options.getThreadPriority(), 
                data.uncaughtExceptionHandler);
        if (options.isExclusive()) {
            data.trs.append(getClass(), "TaskDomainExecutorService", "Setup new exclusive executor service.");
            data.executorService = newCachedThreadPool(factory);
        }
        else {
            // Example: with the -1 sentinel on an 8-processor machine the pool gets 8 threads;
            // after setThreadCount(3) it gets 3.
            final int threadCount = options.isThreadCountNumProcessors() ?
                            Runtime.getRuntime().availableProcessors()
                            : options.getThreadCount();
            data.trs.append(getClass(), "TaskDomainExecutorService", "Setup new executor service. Thread count: " + threadCount);
            data.executorService = newFixedThreadPool(threadCount, factory);
        }
    }
    
    // --==## public methods ##==--

    public void execute(Runnable executionFunc) {
        // Same monitor and release check as TaskDomain.schedule. Rejections from the pool
        // propagate to the caller.
        synchronized (isMonitor) {
            checkReleased();
            
            data.executorService.execute(executionFunc);
        }
    }
    
    @Override
    protected void onRelease() {
        // Only unblocks the barrier. The pool keeps running until _shutdownWait shuts it down.
        data.inUseBarrier.unblock();
    }

    // --==## private methods ##==--
    
    private ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        // Core 0, unbounded maximum and a SynchronousQueue: each submission goes to an idle thread
        // or starts a new one, and idle threads end after 60 seconds.
        return new TaskDomainThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
    }
    
    private ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        // Core size equals maximum over an unbounded queue, so exactly nThreads threads run and
        // extra submissions wait in the queue. The zero keep-alive does not apply to core threads
        // by default.
        return new TaskDomainThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }
    
    // --==## inner classes ##==--
    
    private static final class TaskDomainThreadPoolExecutor extends ThreadPoolExecutor {
        
        public TaskDomainThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }
        
        public TaskDomainThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        }
        
        public TaskDomainThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }
        
        public TaskDomainThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

    }

}
