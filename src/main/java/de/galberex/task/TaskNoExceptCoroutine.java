/*
 * Base for coroutines tied to one task and one trace stream. The stream is retained in the
 * constructor and cleaned up on release, while the task is only stored, not retained.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

public abstract class TaskNoExceptCoroutine<T> extends PbNoExceptCoroutine<T> {

    protected final TraceStream fixTrs;

    protected final Task fixTask;

    protected TaskNoExceptCoroutine(TraceStream trs, Task task) {
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(task, "task");

        fixTrs = References.retain(trs);
        fixTask = task;
    }

    @Override
    protected boolean releaseImpl() {
        References.cleanup(fixTrs);
        // Returning true lets the base release proceed.
        return true;
    }

    /**
     * Builds a coroutine for a given trace stream and task.
     */
    public interface Factory<T> {

        TaskNoExceptCoroutine<T> newInstance(TraceStream trs, Task task);

    }

}
