/*
 * Wraps one executor service in a reference-counted object that tasks are scheduled onto, and
 * keeps four shared domains that _startup creates and _shutdown cleans up. A domain builds its
 * trace stream and its TaskDomainExecutorService in the constructor, hands each scheduled task's
 * execution function to that service under the base monitor, and cleans up both in onRelease.
 * schedule and the getters call checkReleased first. Construction fails once
 * TaskDomainExecutorService._shutdownWait has run, because newInstance on the service then
 * refuses.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import java.util.concurrent.RejectedExecutionException;

/**
 * The task domain basically offers a specific thread pool with thread priority.
 * 
 */
public final class TaskDomain extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TaskModule.INSTANCE, TaskDomain.class);
    
    /*
     * Default domains
     * - Provide predefined domains for use
     */
    /**
     * Low priority, fixed thread pool with one thread per processor
     */
    static volatile TaskDomain DEFAULT_LOW_PRIORITY_DOMAIN;
   
    /**
     * High priority, fixed thread pool with one thread per processor
     */
    static volatile TaskDomain DEFAULT_HIGH_PRIORITY_DOMAIN;
   
    /**
     * Low priority, exclusive cached thread pool
     */
    static volatile TaskDomain DEFAULT_EXCLUSIVE_LOW_PRIORITY_DOMAIN;
    
    /**
     * High priority, exclusive cached thread pool
     */
    static volatile TaskDomain DEFAULT_EXCLUSIVE_HIGH_PRIORITY_DOMAIN;
    
    /**
     * Fills the four shared domains, which stay null until this runs. The fixed domains size their
     * pools by Runtime.availableProcessors(). The exclusive ones use a cached pool, so the default
     * count of 1 has no effect for them. Priorities 5 and 10 are Thread.NORM_PRIORITY and
     * Thread.MAX_PRIORITY.
     */
    public static void _startup() {
        DEFAULT_LOW_PRIORITY_DOMAIN = TaskDomain.newInstance(
                "LOW_PRIORITY_DOMAIN",
                TaskDomainOptions.Builder.newInstance()
                        .setThreadCountNumProcessor()
                        .setThreadPriority(5)
                        .build());
        DEFAULT_HIGH_PRIORITY_DOMAIN = TaskDomain.newInstance(
                "HIGH_PRIORITY_DOMAIN",
                TaskDomainOptions.Builder.newInstance()
                        .setThreadCountNumProcessor()
                        .setThreadPriority(10)
                        .build());
        DEFAULT_EXCLUSIVE_LOW_PRIORITY_DOMAIN = TaskDomain.newInstance(
                "EXCLUSIVE_LOW_PRIORITY_DOMAIN",
                TaskDomainOptions.Builder.newInstance()
                        .setExclusive(true)
                        .setThreadPriority(5)
                        .build());
        DEFAULT_EXCLUSIVE_HIGH_PRIORITY_DOMAIN = TaskDomain.newInstance(
                "EXCLUSIVE_HIGH_PRIORITY_DOMAIN",
                TaskDomainOptions.Builder.newInstance()
                        .setExclusive(true)
                        .setThreadPriority(10)
                        .build());
    }

    /**
     * Once a domain is released, its onRelease cleans up its executor service, and that service's
     * onRelease unblocks the barrier that TaskDomainExecutorService._shutdownWait waits on first,
     * so this belongs before that wait.
     */
    public static void _shutdown() {
        References.cleanup(DEFAULT_LOW_PRIORITY_DOMAIN);
        References.cleanup(DEFAULT_HIGH_PRIORITY_DOMAIN);
        References.cleanup(DEFAULT_EXCLUSIVE_LOW_PRIORITY_DOMAIN);
        References.cleanup(DEFAULT_EXCLUSIVE_HIGH_PRIORITY_DOMAIN);
    }
    
    // --==## constructors ##==--
    
    public static TaskDomain newInstance(
            String name,
            TaskDomainOptions options) {
        return new TaskDomain(name, options);
    }
    
    // --==## fields ##==--
    
    private final TraceStream isTrs = Trace.newStream("TASK_DOMAIN");

    private final String fixName;
    private final TaskDomainOptions fixOptions;
   
    private final TaskDomainExecutorService intExecutorService;
    
    // --==## constructors ##==--
    
    private TaskDomain(
            String name,
            TaskDomainOptions options) {
        super(SORT);
        
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(options, "options");

        this.fixName = name;
        this.fixOptions = options;
                
        // The service retains isTrs itself, so the stream stays usable after this domain drops its
        // own reference in onRelease. Throws IllegalArgumentException if the executor module is
        // already shut down.
        this.intExecutorService = TaskDomainExecutorService.newInstance(isTrs, name, options);
        
        isTrs.append(getClass(), "TaskDomain", "Name: " + name);
        // Records only the explicitly set priority and count plus the exclusive flag, as
        // store(false) writes them.
        isTrs.setConfiguration(options.store(false));
    }
    
    // --==## public methods ##==--

    public String getName() {
        synchronized (isMonitor) {
            checkReleased();
            return fixName;
        }
    }

    public TaskDomainOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return fixOptions;
        }
    }

    @Override
    public String toString() {
        synchronized (isMonitor) {
            checkReleased();
            return "TaskDomain" + " [options=" + fixOptions + ", executorService=" + intExecutorService + "]"; 
        }
    }
    
    @Override
    protected void onRelease() {
        // Releasing the service lets a pending _shutdownWait get past its barrier. Tasks already
        // handed over still run, since the pool itself is only shut down there.
        References.cleanup(intExecutorService);
        
        References.cleanup(isTrs);
    }
    
    // --==## package visible methods ##==--
    
    void schedule(Task task) throws RejectedExecutionException {
        PbArguments.checkNotNull(task, "task");
        
        // Holding the monitor keeps the release check and the hand-off together against other
        // methods on the same monitor. The pool can throw RejectedExecutionException, for example
        // after _shutdownWait has shut it down.
        synchronized (isMonitor) {
            checkReleased();
            
            this.intExecutorService.execute(task.getExecutionFunc());
        }
    }
    
}
