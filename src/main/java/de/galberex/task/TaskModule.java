/*
 * Registers the task package as a runtime module. It starts, halts and shuts down the package's
 * static parts in fixed orders, waits for the domain executor service to finish, and declares the
 * modules it depends on.
 */
package de.galberex.task;

import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.trace.TraceModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.std.TaskStdTimeCorrelator;
import de.galberex.task.std.TaskStdTimeCorrelatorDefaultFactory;

public final class TaskModule extends PbRuntimeModule {
    /**
     * Sole instance; the private constructor keeps it that way.
     */
    public static final TaskModule INSTANCE = new TaskModule();

    private TaskModule() {
    }

    @Override
    protected void startupImpl() {
        Task._startup();
        TaskDomain._startup();
        // Timer._startup creates the trace stream that timer expiry callbacks record uncaught
        // throwables on.
        Timer._startup();
        TaskStdTimeCorrelatorDefaultFactory._startup();
    }

    @Override
    protected void haltImpl() {
        // The shared time correlator is halted before Task is.
        TaskStdTimeCorrelator.instance._halt();
        Task._halt();
    }

    @Override
    protected void shutdownImpl() {
        TaskStdTimeCorrelatorDefaultFactory._shutdown();
        Task._shutdown();
        TaskDomain._shutdown();
        Timer._shutdown();
    }

    @Override
    protected void shutdownWaitImpl() {
        TaskDomainExecutorService._shutdownWait();
    }

    /**
     * Built once, and the same immutable set is returned on every call to getDependencies.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule> of(
        PbModule.INSTANCE, TraceModule.INSTANCE);

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }
}
