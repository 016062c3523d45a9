package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.base.Coroutine;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

/**
 * Coroutine extension of {@link PbCoroutine} for task handling.
 *
 * @param <T> Coroutine result type.
 */
public abstract class TaskCoroutine<T> extends Coroutine<T> {

	/**
	 * Creates new instances of this type.
	 *
	 * @param <T> Coroutine result type.
	 */
	public interface Factory<T> {

		/**
		 * See {@link TaskCoroutine#fixTrs}.
		 * See {@link TaskCoroutine#fixTask}.
		 */
		public TaskCoroutine<T> newInstance(TraceStream fixTrs, Task fixTask);

	}

	/**
	 * The trace stream that is used for the whole lifetime of the coroutine.<br>
	 * It is reference counted and released in {@link #releaseImpl()}.
	 */
	protected final TraceStream fixTrs;

	/**
	 * The task that is set for the whole lifetime of the coroutine.
	 */
	protected final Task fixTask;

	/**
	 * Default constructor.
	 *
	 * @param trs The trace stream that will be referenced.
	 * @param task The task that will be used.
	 */
	protected TaskCoroutine(TraceStream trs, Task task) {
		// A coroutine keeps one retained trace stream reference for its lifetime; releaseImpl()
		// gives it back.
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(task, "task");
		this.fixTrs = References.retain(trs);
		// The task is stored without retaining it; the coroutine takes no ownership of it.
		this.fixTask = task;
	}

	/**
	 * Releases the referenced trace stream.
	 */
	protected boolean releaseImpl() {
		// Releases the reference taken in the constructor; calling this more than once would
		// release it again.
		References.cleanup(fixTrs);
		return true;
	}

}
