/*
 * Streams an event-log export from the monitor backend into a web file download. A
 * reference-counted public wrapper exposes the end and error signals of an inner Imp task. Imp
 * drives a state machine. InitialState starts the export. DownloadingState writes each received
 * frame once the connection is send-ready. WaitForNextFrameState asks for the remaining entries.
 * EndState may cancel the backend export, then asserts end and halts the task. Before every step,
 * runImpl checks three things in order: halt, connection error and connection end.
 * exportIdentifier and totalEventsSent are shared by all states.
 */
package de.galberex.anfe.event_log.export;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.file_download.BaseFileDownloadConnection;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportCancelRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportFilter;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProceedRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProgressData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public class EventLogExportDownloadConnection extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, EventLogExportDownloadConnection.class);

	/**
	 * The finally releases this method's own reference to imp, including when the wrapper
	 * constructor throws.
	 */
	public static EventLogExportDownloadConnection newInstance(
			TraceAnchorFactory anchorFactory,
			Backend<?, ?> backend,
			BaseFileDownloadConnection downloadConnection,
			EventLogExportOptions options
	) {
		Imp imp = new Imp(anchorFactory, backend, downloadConnection, options);

		try {
			return new EventLogExportDownloadConnection(imp);
		} finally {
			References.cleanup(imp);
		}

	}

	protected EventLogExportDownloadConnection(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Each public accessor locks the wrapper's monitor, fails through checkReleased once the
	 * wrapper is released, and delegates to Imp.
	 */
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

	public boolean isError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isError();
		}
	}

	public void addErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addErrorSignalable(signalable);
		}
	}

	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeErrorSignalable(signalable);
		}
	}

	/**
	 * The cast always holds, because the only constructor takes an Imp.
	 */
	private Imp imp() {
		return (Imp) imp;
	}

	private final static class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Used as the entry count whenever the options give none, so the export is effectively
		 * unlimited.
		 */
		private static final PbIntUnsigned MAX_RESPONSE_ENTRIES_COUNT = PbIntUnsigned.valueOf(Integer.MAX_VALUE); // 2^31-1
		private static final PbIntPositive MAX_RESPONSE_FRAME_SIZE = PbIntPositive.valueOf(1048576); // 1 MB

		private final StateMachine fixStateMachine = StateMachine.newInstance();
		private final Backend<?, ?> fixBackend;
		private final BaseFileDownloadConnection fixDownloadConnection;
		private final EventLogExportOptions exportOptions;

		/**
		 * Sums the counts of all frames written so far. It is compared with the requested count to
		 * size the next request and to decide whether the JSON array stays open.
		 */
		private int totalEventsSent = 0;
		/**
		 * Stays null until the first DownloadingState is built. EndState cancels the backend
		 * export only once this is set.
		 */
		private String exportIdentifier = null;

		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();

		protected Imp(
				TraceAnchorFactory anchorFactory, Backend<?, ?> backend,
				BaseFileDownloadConnection downloadConnection,
				EventLogExportOptions exportOptions
		) {
			super(SORT, EventLogExportDownloadConnection.class, anchorFactory);

			// Both objects are retained here and cleaned up in onReleaseImpl.
			this.fixBackend = References.retain(backend);
			this.fixDownloadConnection = References.retain(downloadConnection);
			this.exportOptions = exportOptions;

			this.fixDownloadConnection.completeAnchor(isTrs.parentAnchorFactory());
		}

		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}

		public boolean isError() {
			synchronized (isMonitor) {
				checkReleased();
				return extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor) {
				checkReleased();
				extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor) {
				checkReleased();
				extErrorSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl() {
			// The task registers for the connection's end, error and send-ready events so that
			// each one reruns runImpl. The schedule call makes the first run happen without
			// waiting for such an event.
			fixStateMachine.start(new InitialState());

			fixDownloadConnection.addEndSignalable(isTask.asSignalable());
			fixDownloadConnection.addErrorSignalable(isTask.asSignalable());
			fixDownloadConnection.addSendReadyAlertable(isTask.asAlertable());
			isTask.schedule();
		}

		@Override
		protected void onReleaseImpl() {
			// Listeners are removed before the references are cleaned up, so the connection can no
			// longer wake a released task.
			fixDownloadConnection.removeEndSignalable(isTask.asSignalable());
			fixDownloadConnection.removeErrorSignalable(isTask.asSignalable());
			fixDownloadConnection.removeSendReadyAlertable(isTask.asAlertable());

			References.cleanup(fixBackend);
			References.cleanup(fixDownloadConnection);

			super.onReleaseImpl();
		}

		@Override
		protected void runImpl() {
			final String method = "runImpl";

			// check for halted
			if (extHalt) {
				fixStateMachine.assignState(new EndState(true));
				return;
			}

			// check for webserver error
			if (fixDownloadConnection.isError()) {
				isTrs.setNotable();
				isTrs.append(getClass(), method, "Webserver connection is in error state.");

				extErrorSignal.setAsserted();
				fixStateMachine.assignState(new EndState(true));
				return;
			}

			// check for end of webserver connection
			if (fixDownloadConnection.isEnd()) {
				isTrs.setNotable();
				isTrs.append(getClass(), method, "Webserver connection is ended.");

				fixStateMachine.assignState(new EndState(true));
				return;
			}

			// When none of the checks above ends the task, the current state gets its next step.
			fixStateMachine.proceed();
		}

		/**
		 * The filter is converted only to read its start and end times. With both present and CSV
		 * chosen, the name is "event_log_<start>_<end>.csv", each part formatted as yyyy_MM_dd.
		 * With neither present and JSON chosen, the name is "event_log.json".
		 */
		private String getFilename(EventLogExportOptions options) {
			PbArguments.checkNotNull(options, "options");

			final AnynodemonEventLogExportFilter filter = options
					.getFilter()
					.toAnynodemonEventLogExportFilter(MAX_RESPONSE_ENTRIES_COUNT, MAX_RESPONSE_FRAME_SIZE);

			StringBuilder builder = new StringBuilder();
			builder.append("event_log");

			if (filter.getFilterByDateTimeStart().isPresent()) {
				builder.append("_");
				builder.append(filter.getFilterByDateTimeStart().get().format("yyyy_MM_dd"));
			}
			if (filter.getFilterByDateTimeEnd().isPresent()) {
				builder.append("_");
				builder.append(filter.getFilterByDateTimeEnd().get().format("yyyy_MM_dd"));
			}

			switch (options.getFormat()) {
				case CSV:
					builder.append(".csv");
					break;
				case JSON:
					builder.append(".json");
					break;
				default:
					throw new UnimplementedEnumError(options.getFormat());
			}

			return builder.toString();
		}

		private final class InitialState extends StateMachine.State {

			/**
			 * Null until the first execute, so the start request is sent only once, even though
			 * execute can run many times while waiting.
			 */
			private PbFutureResult<AnynodemonEventLogExportProgressData,
					? extends MonitorBackendException> intStartResult;

			@Override
			public void execute() {
				fixDownloadConnection.setFileName(getFilename(exportOptions));

				if (intStartResult == null) {
					// The requested count is taken from the options, or MAX_RESPONSE_ENTRIES_COUNT
					// when absent. Each response frame is capped at MAX_RESPONSE_FRAME_SIZE.
					intStartResult = fixBackend
							.anynodemonBackend()
							.exportEventLogStart(exportOptions
									.getFilter()
									.toAnynodemonEventLogExportFilter(
											exportOptions.getCount().orElse(MAX_RESPONSE_ENTRIES_COUNT),
											MAX_RESPONSE_FRAME_SIZE
									));

					intStartResult.addEndSignalable(isTask.asSignalable());
				}

				// Returns until the future has ended. The end signalable registered above wakes
				// the task again.
				if (!intStartResult.isEnd()) {
					return;
				}

				try {
					final AnynodemonEventLogExportProgressData exportProgressData = intStartResult.get();
					// firstFrame is true here, so the CSV header or the opening JSON bracket is
					// kept.
					fixStateMachine.assignState(new DownloadingState(exportProgressData, true));
				} catch (MonitorBackendException e) {
					isTrs.appendBuffer(
							getClass(), "execute", "Error reading events from monitor", e, false);
					extErrorSignal.setAsserted();
					// No identifier exists yet, so there is nothing to cancel.
					fixStateMachine.assignState(new EndState(false));
				}
			}

			@Override
			public void leave() {
				isTrs.append(getClass(), "leave", "Export initiated");
			}
		}

		private final class WaitForNextFrameState extends StateMachine.State {

			private PbFutureResult<AnynodemonEventLogExportProgressData,
					? extends MonitorBackendException> proceedResult;

			/**
			 * The proceed request is sent as soon as the state is constructed. exportIdentifier
			 * must already be set by an earlier DownloadingState.
			 */
			public WaitForNextFrameState(int responseEntriesCount) {
				PbAsserts.assertNotNull(exportIdentifier, "exportIdentifier");
				proceedResult = fixBackend
						.anynodemonBackend()
						.exportEventLogProceed(AnynodemonEventLogExportProceedRequestData.newInstance(
								exportIdentifier,
								PbIntUnsigned.valueOf(responseEntriesCount))
						);

				proceedResult.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute() {
				if (!proceedResult.isEnd()) {
					return;
				}

				try {
					final AnynodemonEventLogExportProgressData exportProgressData = proceedResult.get();
					fixStateMachine.assignState(new DownloadingState(exportProgressData, false));
				} catch (MonitorBackendException e) {
					isTrs.appendBuffer(
							getClass(), "execute", "Error reading events from monitor", e, false);
					extErrorSignal.setAsserted();
					// The export identifier is known here, so EndState(true) asks the backend to
					// cancel the export.
					fixStateMachine.assignState(new EndState(true));
				}
			}

			@Override
			public void leave() {
				isTrs.append(getClass(), "leave", "proceeding export...");
			}
		}

		private final class DownloadingState extends StateMachine.State {

			private final boolean firstFrame;
			private final AnynodemonEventLogExportProgressData fixExportProgressData;

			public DownloadingState(AnynodemonEventLogExportProgressData progressData, boolean firstFrame) {
				this.firstFrame = firstFrame;
				this.fixExportProgressData = progressData;

				// save export identifier to request further frames or cancel the export
				exportIdentifier = fixExportProgressData.getIdentifier();
			}

			@Override
			public void enter() {
			}

			@Override
			public void execute() {
				// An unsent frame stays in this state. The alertable reruns the task when the
				// connection can take more data, and the frame is sent then.
				if (!fixDownloadConnection.isSendReady()) {
					// wait until frame is sent
					fixDownloadConnection.addSendReadyAlertable(isTask.asAlertable());
					return;
				}

				switch (exportOptions.getFormat()) {
					case CSV:
						String frameAsString = "";

						// add csv headers only for first frame
						if (firstFrame) {
							frameAsString = frameAsString + EventLogDownloadUtils.EVENT_LOG_ENTRIES_CSV_HEADER;
						}

						frameAsString += EventLogDownloadUtils.eventLogEntriesToCsvLines(fixExportProgressData.getEntries());

						// getBytes uses the platform default charset.
						final PbBuffer buf = PbBuffer.copyOf(frameAsString.getBytes());
						totalEventsSent += fixExportProgressData.getCount().intValue();
						fixDownloadConnection.send(buf);
						break;
					case JSON:
						// Frames are joined into one JSON array. The first frame keeps its "[",
						// later frames drop it, and a trailing "]" becomes "," while more data
						// follows. For example, frames [a,b] and [c] are sent as "[a,b," and "c]",
						// which read together as [a,b,c].
						String frameArrayAsString = EventLogDownloadUtils.eventLogEntriesToJson(fixExportProgressData.getEntries()).toString();

						// strip first [ from JSON array
						if (!firstFrame) {
							frameArrayAsString = frameArrayAsString.substring(1);
						}

						totalEventsSent += fixExportProgressData.getCount().intValue();

						// continue the JSON array if more entries follow and the max count is not reached yet
						if (!fixExportProgressData.isLast()
								&& exportOptions.getCount().orElse(MAX_RESPONSE_ENTRIES_COUNT).intValue() > totalEventsSent) {
							// strip last ] from JSON array
							frameArrayAsString = frameArrayAsString.substring(0, frameArrayAsString.length() - 1) + ",";
						}

						final PbBuffer jsonBuf = PbBuffer.copyOf(frameArrayAsString.getBytes());
						fixDownloadConnection.send(jsonBuf);
						break;
				}

				if (fixExportProgressData.getCount().isZero()) {
					// no entries received
					fixStateMachine.assignState(new EndState(true));
				}

				// The backend has delivered its final frame, so there is no open export to cancel.
				if (fixExportProgressData.isLast()) {
					// Came to the end of the export, no need to cancel export at anynode
					fixStateMachine.assignState(new EndState(false));
				} else {
					// Example: 100 requested and 60 sent gives 40 for the next request. A result
					// of 0 means the limit is reached while the backend still has data, so
					// EndState(true) cancels the export.
					int responseEntriesCount = exportOptions.getCount().orElse(MAX_RESPONSE_ENTRIES_COUNT).intValue() - totalEventsSent;

					if (responseEntriesCount == 0) {
						fixStateMachine.assignState(new EndState(true));
					} else {
						// request next frame from anynodemon
						fixStateMachine.assignState(new WaitForNextFrameState(responseEntriesCount));
					}
				}
			}

			@Override
			public void leave() {
				// Logs the count of this frame only, not totalEventsSent.
				isTrs.appendFmt(getClass(), "leave", "Sent %s entries.",
						fixExportProgressData.getCount().intValue());
			}
		}

		private final class EndState extends StateMachine.State {

			/**
			 * True when a backend export may still be open and should be cancelled.
			 */
			private final boolean closeExportOperation;

			public EndState(boolean closeExportOperation) {
				this.closeExportOperation = closeExportOperation;
			}

			@Override
			public void execute() {
				// The cancel request is only issued; its result is not awaited before the end is
				// signalled.
				if (closeExportOperation && exportIdentifier != null) {
					fixBackend
							.anynodemonBackend()
							.exportEventLogCancel(AnynodemonEventLogExportCancelRequestData.newInstance(
									exportIdentifier)
							);
				}

				isTrs.append(getClass(), "execute", "Download finished");
				// End is asserted before the task halts, so observers see the end signal even
				// though no further runs follow.
				extEndSignal.setAsserted();
				haltTask();
			}

		}

	}

}
