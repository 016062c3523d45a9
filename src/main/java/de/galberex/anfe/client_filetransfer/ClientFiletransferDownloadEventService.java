/*
 * Watches one client download on behalf of an RPC client session and tells that client how it
 * ended by sending one RPC event. The public class is a thin wrapper that locks its monitor,
 * checks it has not been released and forwards to the nested Imp, which holds the state. When
 * started, Imp registers its task on the end of both the session and the download result. Each run
 * then either halts, keeps waiting, or sends an error or end event carrying the download
 * identifier. Afterwards it asserts an end signal that callers can poll with isEnd or subscribe
 * to.
 */
package de.galberex.anfe.client_filetransfer;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class ClientFiletransferDownloadEventService extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			ClientFiletransferDownloadEventService.class);

	public static ClientFiletransferDownloadEventService newInstance(RpcServerClientSession pSession,
			PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> pResult, int pId, TraceAnchorFactory pFactory) {
		// The factory holds its own reference to impl only while building the wrapper, and the
		// finally block gives it up whether or not the constructor throws.
		final Imp impl = new Imp(pSession, pResult, pId, pFactory);
		try {
			return new ClientFiletransferDownloadEventService(impl);
		} finally {
			References.cleanup(impl);
		}
	}

	private ClientFiletransferDownloadEventService(Imp pImp) {
		super(SORT, pImp);
	}

	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}

	public void addEndSignalable(Signalable pSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(pSignalable);
		}
	}

	public void removeEndSignalable(Signalable pSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(pSignalable);
		}
	}

	private Imp imp() {
		return (Imp) imp;
	}

	static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
				Imp.class);

		private static final RpcEventName ERROR_EVENT = RpcEventName.newInstance("ANYNODEFE_CLIENT_DOWNLOAD_ERROR");
		private static final RpcEventName END_EVENT = RpcEventName.newInstance("ANYNODEFE_CLIENT_DOWNLOAD_END");

		private final RpcServerClientSession fixEventTransferSession;
		private final PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> fixDownloadResult;
		private final PbStore fixEventStore;

		/**
		 * Asserted once the task has finished, whether the session ended first or an event was
		 * sent; the outer isEnd and signalable methods read or subscribe to this.
		 */
		private final Signal extEndSignal;

		private Imp(RpcServerClientSession pSession, PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> pResult, int pId,
				TraceAnchorFactory pFactory) {
			super(SORT, ClientFiletransferDownloadEventService.class, pFactory);

			PbArguments.checkNotNull(pSession, "eventTransferSession");
			PbArguments.checkNotNull(pResult, "downloadResult");
			PbArguments.checkNotNull(pId, "downloadId");

			extEndSignal = Signal.newInstance();
			// The session is retained here and balanced by the cleanup in onReleaseImpl.
			fixEventTransferSession = References.retain(pSession);
			fixDownloadResult = pResult;
			// The payload of both events holds one int field, "identifier", set to the download
			// id; the same store also serves as the trace configuration in runImpl.
			PbStore.Builder eventStore = PbStore.Builder.newInstance(1);
			eventStore.setValueInt("identifier", pId);
			fixEventStore = eventStore.build();
		}

		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable pSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(pSignalable);
			}
		}

		public void removeEndSignalable(Signalable pSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(pSignalable);
			}
		}

		@Override
		protected void onReleaseImpl() {
			// The task's signalable is unregistered before the session reference is dropped, so
			// the session no longer signals a task that is being released.
			fixEventTransferSession.removeEndSignalable(isTask.asSignalable());
			References.cleanup(fixEventTransferSession);
			super.onReleaseImpl();
		}

		@Override
		protected void startImpl() {
			// Both registrations make the end of either the session or the download signal the
			// task, which then runs runImpl again.
			fixEventTransferSession.addEndSignalable(isTask.asSignalable());
			fixDownloadResult.addEndSignalable(isTask.asSignalable());
		}

		@Override
		protected void runImpl() {
			if (extHalt) {
				haltTask();
				return;
			}

			isTrs.setConfiguration(fixEventStore);

			// A session that has ended is checked before the download result, so no event is sent
			// to a client that is gone; the end signal is still asserted.
			if (fixEventTransferSession.isEnd()) {
				extEndSignal.setAsserted();
				haltTask();
				return;
			}
			if (!fixDownloadResult.isEnd()) {
				// The download has not finished yet, so this run returns without halting and waits
				// for the next signal.
				return;
			}
			try {
				// The result is read only to learn whether it failed; its value is not used.
				fixDownloadResult.get();
			} catch (FileDownloadConnectionException e) {
				fixEventTransferSession.send(ERROR_EVENT, fixEventStore);
				extEndSignal.setAsserted();
				haltTask();
				return;
			}

			fixEventTransferSession.send(END_EVENT, fixEventStore);
			extEndSignal.setAsserted();
			haltTask();
		}
	}

}
