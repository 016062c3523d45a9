/*
 * Base class for coroutines that execute one invoked function. Instances are obtained through
 * Factory and get the running task, the request and an optional closure. The constructor rejects
 * null arguments and retains the request and closure, and releaseImpl drops both again. The task
 * is stored without being retained or cleaned up.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;

public abstract class IpcxInvokeCoroutine<CLOSURE extends PbRcObject>
    extends PbNoExceptCoroutine<PbVoid> {
	// Factory

	public interface Factory<CLOSURE extends PbRcObject> {
		IpcxInvokeCoroutine<CLOSURE>
		    newInstance(Task task, IpcxRequest request,
		    PbOptional<CLOSURE> closure);
	}

	// fix fields

	protected final Task fixTask;
	protected final IpcxRequest fixRequest;
	protected final PbOptional<CLOSURE> fixClosure;

	// constructor

	public IpcxInvokeCoroutine(Task task, IpcxRequest request,
	    PbOptional<CLOSURE> closure) {
		PbArguments.checkNotNull(task, "task");
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(closure, "closure");

		// Kept without a reference, unlike the request and closure.
		fixTask = task;
		fixRequest = References.retain(request);
		fixClosure = References.retain(closure);
	}

	// PbRcObject

	@Override
	protected boolean releaseImpl() {
		References.cleanup(fixRequest);
		References.cleanup(fixClosure);

		return true;
	}
}
