/*
 * Runs one incoming channel request as an asynchronous, haltable task. A thin public wrapper
 * forwards end-state queries and end-signal subscriptions to a private Imp under the wrapper's
 * monitor. Imp retains the function records, request and channel, and gives the channel a child
 * trace anchor factory. On its first run, Imp creates an invoke coroutine from the function
 * records, fed with the request's fields, the channel and the responder. Each run steps that
 * coroutine until process reports completion, then asserts the end signal and halts the task.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class IpcxInvocationDomainInvoker extends AsyncHaltTaskTemplate {
	// SORT

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
	    IpcxModule.INSTANCE, IpcxInvocationDomainInvoker.class);

	// newInstance

	public static IpcxInvocationDomainInvoker newInstance(
	    IpcxFunctionRecordMap functionRecords, IpcxChannelRequest request,
	    IpcxChannel channel, TraceAnchorFactory anchorFactory) {
		// The finally releases this method's own reference to imp whether construction succeeds or
		// throws, so imp does not leak on failure.
		Imp imp = new Imp(functionRecords, request, channel, anchorFactory);

		try {
			return new IpcxInvocationDomainInvoker(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	// constructor

	private IpcxInvocationDomainInvoker(Imp imp) {
		super(SORT, imp);
	}

	// AbstractTask

	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}

	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}

	@SuppressWarnings("unchecked")
	private Imp imp() {
		// The cast holds because the only constructor receives an Imp.
		return (Imp) imp;
	}

	// Imp

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		// SORT

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		    IpcxModule.INSTANCE, Imp.class);

		// fix fields

		private final IpcxFunctionRecordMap fixFunctionRecords;
		private final IpcxChannelRequest fixRequest;
		private final IpcxChannel fixChannel;

		// int fields

		private PbNoExceptCoroutine<PbVoid> intInvokeCoroutine;

		// ext fields

		private final Signal extEndSignal = Signal.newInstance();

		// constructor

		private Imp(
		    IpcxFunctionRecordMap functionRecords, IpcxChannelRequest request,
		    IpcxChannel channel, TraceAnchorFactory anchorFactory) {
			super(SORT, IpcxInvocationDomainInvoker.class, anchorFactory);

			PbArguments.checkNotNull(functionRecords, "functionRecords");
			PbArguments.checkNotNull(request, "request");
			PbArguments.checkNotNull(channel, "channel");

			fixFunctionRecords = References.retain(functionRecords);
			fixRequest = References.retain(request);
			fixChannel = References.retain(channel);

			// Gives the channel this task's child anchor factory, so the channel's tracing hangs
			// off this invocation's trace.
			fixChannel.completeAnchor(isTrs.childAnchorFactory());
		}

		// AbstractTask

		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				// Becomes true once runImpl asserts the signal, after the coroutine finished or a
				// PbException was logged.
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}

		// AsyncHaltTaskTemplate.Imp

		@Override
		protected void startImpl() {
			// Starting runs the first step at once instead of waiting for a later run.
			runImpl();
		}

		@Override
		protected void onReleaseImpl() {
			// Balances the three retains made in the constructor.
			References.cleanup(fixFunctionRecords);
			References.cleanup(fixRequest);
			References.cleanup(fixChannel);
		}

		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";

			try {
				// Created only on the first run and reused afterwards, so the coroutine keeps its
				// progress between runs.
				if (intInvokeCoroutine == null) {
					intInvokeCoroutine = fixFunctionRecords.newInvokeCoroutine(
					    isTask, isTrs, fixRequest.getFunction(), fixRequest.getVersion(),
					    fixRequest.getParams(), fixRequest.getPayload(),
					    fixRequest.stream(), fixRequest.getProperties(),
					    fixRequest.getOriginator(), fixChannel, fixRequest.responder());
				}

				// A pending halt is passed into the coroutine before it is stepped; the run itself
				// does not stop here.
				if (extHalt) {
					intInvokeCoroutine.setHalt2();
				}

				// false means the coroutine is not finished: return without asserting the end
				// signal and continue on the next run.
				if (!intInvokeCoroutine.process()) {
					return;
				}

				// The PbVoid result is discarded; a PbException thrown anywhere in this block is
				// logged below rather than propagated.
				intInvokeCoroutine.getResult();
			} catch (PbException e) {
				isTrs.appendExceptionNotable(Imp.class, trsMethod,
				    "Invoking IPCX function failed.", e);
			}

			// Reached after normal completion and after a logged PbException, so end-signal
			// listeners hear of both outcomes.
			extEndSignal.setAsserted();
			haltTask();
		}
	}
}
