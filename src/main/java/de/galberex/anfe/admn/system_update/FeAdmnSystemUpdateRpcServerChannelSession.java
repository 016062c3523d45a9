/*
 * Runs one system update through the anynodead backend and streams its progress to an RPC client
 * as events, and rejects any request the client sends. The public class is a reference-counted
 * wrapper: each of its methods first checks release under its own monitor, then delegates to the
 * inner Imp. Imp owns all the state and drives a Task, which is signalled by the client session's
 * end, by the update's end and by its receive alert. Each task run moves a three-state machine
 * from INIT through RELAY_OUTPUT to END. At END the update is cleaned up and the end signal is
 * asserted.
 */
package de.galberex.anfe.admn.system_update;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionSystemUpdateOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcServerChannelSession;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.ipc_modules.ana_admin.function.AnaAdminFunctionSystemUpdate;

/**
 * Das {@code FeAdmnSystemUpdateRpcServerChannelSession} führt eine "System aktualisieren" Operation aus und leitet deren
 * Ausgabe als RPC-Ereignisse an den Client weiter.
 */
public final class FeAdmnSystemUpdateRpcServerChannelSession extends BaseReferenceCountedObject implements RpcServerChannelSession {

	/**
	 * Identifies this class to the reference-counting base class; passed to super in the
	 * constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FeAdmnSystemUpdateRpcServerChannelSession.class);

	/** RPC-Ereignis für den "Relay Output" Status, Richtung Server->Client. */
	private static final RpcEventName RELAY_OUTPUT_STATE_EVENT_NAME = RpcEventName.newInstance("RELAY_OUTPUT_STATE");
	/** RPC-Ereignis für empfangene Ausgabezeilen, Richtung Server->Client. */
	private static final RpcEventName OUTPUT_STRS_EVENT_NAME = RpcEventName.newInstance("OUTPUT_STRS");
	/** RPC-Ereignis für den "Exit-value" des {@link AnaAdminFunctionSystemUpdate}, Richtung Server->Client. */
	private static final RpcEventName EXIT_VALUE_EVENT_NAME = RpcEventName.newInstance("EXIT_VALUE");
	/** RPC-Ereignis für den "Error" Endstatus, Richtung Server->Client. */
	private static final RpcEventName ERROR_STATE_EVENT_NAME = RpcEventName.newInstance("ERROR_STATE");
	/** RPC-Ereignis für den normalen Endstatus, Richtung Server->Client. */
	private static final RpcEventName END_STATE_EVENT_NAME = RpcEventName.newInstance("END_STATE");

	/**
	 * Inner implementation that holds all the state. It is created and started in the constructor,
	 * and halted and cleaned up in onRelease.
	 */
	private final Imp imp;

	/**
	 * Creates a session without a trace anchor. The update starts at once, because Imp.newInstance
	 * schedules the first task run.
	 */
	public static FeAdmnSystemUpdateRpcServerChannelSession newInstance(RpcServerClientSession eventTransferSession, AnynodeadBackend anynodeadBackend) {
		return newInstance(eventTransferSession, anynodeadBackend, PbOptional.<TraceAnchorFactory> empty());
	}

	public static FeAdmnSystemUpdateRpcServerChannelSession newInstance(RpcServerClientSession eventTransferSession, AnynodeadBackend anynodeadBackend, TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, anynodeadBackend, PbOptional.of(anchorFactory));
	}

	/**
	 * All overloads end here. anchorFactory must not be null but may be empty; Imp checks this.
	 */
	public static FeAdmnSystemUpdateRpcServerChannelSession newInstance(RpcServerClientSession eventTransferSession, AnynodeadBackend anynodeadBackend, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new FeAdmnSystemUpdateRpcServerChannelSession(eventTransferSession, anynodeadBackend, anchorFactory);
	}

	private FeAdmnSystemUpdateRpcServerChannelSession(RpcServerClientSession eventTransferSession, AnynodeadBackend anynodeadBackend, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		imp = Imp.newInstance(eventTransferSession, anynodeadBackend, anchorFactory);
	}

	/**
	 * Attaches the trace stream to an anchor afterwards, for sessions created without one. Fails
	 * once the wrapper is released, because checkReleased runs first.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	@Override
	public void handleRequest(RpcRequest request) {
		synchronized (isMonitor) {
			checkReleased();

			imp.handleRequest(request);
		}
	}

	@Override
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();

			return imp.isEnd();
		}
	}

	@Override
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.addEndSignalable(signalable);
		}
	}

	@Override
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.removeEndSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Halting first schedules a task run that moves the state machine to END. Only then is the
		// wrapper's reference to Imp given up.
		imp.halt();

		References.cleanup(imp);
	}

	/**
	 * Owns the task, the running update and the RPC session references. Every field is read and
	 * written only under isMonitor, including from the task run.
	 */
	static final class Imp extends BaseReferenceCountedObject implements RpcServerChannelSession {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * start must follow construction. It binds the task's closure to this instance, schedules
		 * the first run and subscribes the task to the client session's end.
		 */
		public static Imp newInstance(RpcServerClientSession eventTransferSession, AnynodeadBackend anynodeadBackend, PbOptional<TraceAnchorFactory> anchorFactory) {
			Imp instance = new Imp(eventTransferSession, anynodeadBackend, anchorFactory);
			instance.start();

			return instance;
		}

		/**
		 * Trace stream for this session. It is attached to an anchor in the constructor or later
		 * by completeAnchor, and cleaned up in onRelease.
		 */
		private final TraceStream isTrs = Trace.newStream("ANYNODEFE_SYSTEM_UPDATE_RPC_SERVER_CHANNEL_SESSION");
		/**
		 * Task whose runs execute TaskFunc. Outside events only schedule or signal it, so state
		 * changes happen in one place.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final RpcServerClientSession fixEventTransferSession;
		private final AnynodeadBackend fixAnynodeadBackend;
		/**
		 * Moves forward INIT, RELAY_OUTPUT, END. handleRequest can also set END directly.
		 */
		private State intState = State.INIT;
		/**
		 * Empty before INIT creates the update, after a failed creation and after END cleans it
		 * up.
		 */
		private PbOptional<AnaAdminFunctionSystemUpdate> intSystemUpdate = PbOptional.empty();
		/**
		 * Asserted in stateEnd; isEnd reports it, and registered signalables are notified through
		 * it.
		 */
		private final Signal extEndSignal = Signal.newInstance();
		/**
		 * Set once by halt; the next task run then goes straight to END.
		 */
		private boolean extHalt;

		private Imp(RpcServerClientSession eventTransferSession, AnynodeadBackend anynodeadBackend, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);

			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Both references are retained here and cleaned up in onRelease, independent of the
			// caller's own references.
			this.fixEventTransferSession = References.retain(eventTransferSession);
			this.fixAnynodeadBackend = References.retain(anynodeadBackend);

			// An absent factory leaves the trace stream unanchored until completeAnchor is called.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		@Override
		public void handleRequest(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");

			synchronized (isMonitor) {
				checkReleased();

				// The channel offers no functions, so any request is traced as notable and
				// answered with bad request. Setting END and scheduling lets the next run send
				// END_STATE and drop the update.
				isTrs.setNotable();
				isTrs.appendFmt(getClass(), "handleRequest", "Invalid function: %s", request.getFunction());
				request.completeWithBadRequest();

				intState = State.END;
				isTask.schedule();
			}
		}

		@Override
		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();

				return extEndSignal.isAsserted();
			}
		}

		@Override
		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extEndSignal.addSignalable(signalable);
			}
		}

		@Override
		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extEndSignal.removeSignalable(signalable);
			}
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();

				// halt may be called only once; a second call fails this assertion.
				PbAsserts.assertFalse(extHalt, "extHalt");
				extHalt = true;

				isTrs.append(getClass(), "halt", "Initiate Halt...");

				isTask.schedule();
			}
		}

		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");

				// Unsubscribing before cleanup stops the client session from signalling the task
				// of a released instance.
				fixEventTransferSession.removeEndSignalable(isTask.asSignalable());

				References.cleanup(fixEventTransferSession);
				References.cleanup(fixAnynodeadBackend);

				References.cleanup(isTrs);
			}
		}

		private void start() {
			isTask.setClosure(this);
			isTask.schedule();

			fixEventTransferSession.addEndSignalable(isTask.asSignalable());
		}

		private final class TaskFunc implements Task.TaskFunction {

			/**
			 * Every run first checks halt and the client session's end. Either one overrides the
			 * current state with END.
			 */
			@Override
			public void run(Task task) {
				synchronized (isMonitor) {
					checkReleased();

					// Vorbereiten
					if (extHalt) {
						intState = State.END;
					} else if (fixEventTransferSession.isEnd()) {
						isTrs.append(getClass(), "run", "RPC event transfer session is ended.");

						intState = State.END;
					}

					// Statemaschine
					State oldState;
					// Repeats while a handler changes the state, so one run can pass INIT,
					// RELAY_OUTPUT and END. For example, a failed creation goes INIT to END.
					// stateEnd leaves END unchanged, so the loop stops after it.
					do {
						oldState = intState;
						switch (intState) {
						case INIT:
							stateInit();
							break;
						case RELAY_OUTPUT:
							stateRelayOutput();
							break;
						case END:
							stateEnd();
							break;
						default:
							throw new UnimplementedEnumError(intState);
						}
					} while (oldState != intState);
				}
			}

			/**
			 * Creates the update only when it is absent, so a repeated run starts no second
			 * update. On failure, ERROR_STATE is sent and the state becomes END, so the client
			 * then also receives END_STATE.
			 */
			private void stateInit() {
				if (!intSystemUpdate.isPresent()) {
					AnaAdminFunctionSystemUpdateOptions systemUpdateOptions = AnaAdminFunctionSystemUpdateOptions.Builder.newInstance().setInitiator(ApplicationUtils.PRODUCT_NAME)
							.build();

					try {
						// The trace stream's parent anchor factory ties the update's tracing to
						// this session.
						intSystemUpdate = PbOptional.of(fixAnynodeadBackend.newSystemUpdate(systemUpdateOptions, isTrs.parentAnchorFactory()));
					} catch (AnynodeadBackendException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "stateInit", "Creating system update instance failed.", e, false);

						sendErrorStateEvent();
						intState = State.END;
						return;
					}
					// Subscribes the task to the update's end, so that it runs again when the
					// update finishes.
					intSystemUpdate.get().addEndSignalable(isTask.asSignalable());
				}

				// The client gets RELAY_OUTPUT_STATE once, as relaying begins.
				sendRelayOutputStateEvent();
				intState = State.RELAY_OUTPUT;
			}

			/**
			 * Drains every queued line into one OUTPUT_STRS event. For example, queued lines a, b
			 * and c give one event with a three-entry list, and an empty queue sends nothing. The
			 * receive alert is re-armed each pass, so new output schedules the task again.
			 */
			private void stateRelayOutput() {
				PbAsserts.assertPresent(intSystemUpdate, "intSystemUpdate");
				// Asked before the lines are taken: the update queues its last lines before it ends.
				boolean ended = intSystemUpdate.get().isEnd();

				// Ausgabe-Zeilen weiterleiten
				PbOptional<String> outputStr = intSystemUpdate.get().receive();
				if (outputStr.isPresent()) {
					PbStringList.Builder outputStrsBuilder = PbStringList.Builder.newInstance();
					do {
						outputStrsBuilder.add(outputStr.get());

						outputStr = intSystemUpdate.get().receive();
					} while (outputStr.isPresent());

					PbStringList outputStrs = outputStrsBuilder.build();
					fixEventTransferSession.send(OUTPUT_STRS_EVENT_NAME, outputStrs.store());
				}

				// System-Update beendet oder abgebrochen?
				intSystemUpdate.get().addReceiveAlertable(isTask.asAlertable());
				// Because ended was read before the drain, every line queued before the end has
				// already been sent.
				if (ended) {
					// Without an exit value, no EXIT_VALUE event is sent; the client still gets
					// END_STATE.
					if (intSystemUpdate.get().getExitValue().isPresent()) {
						sendExitValue(intSystemUpdate.get().getExitValue().get().longValue());
					}

					intState = State.END;
				}
			}

			/**
			 * Reached on normal end, failed creation, halt, a rejected request or an ended client
			 * session. END_STATE is sent in every one of these cases.
			 */
			private void stateEnd() {
				sendEndStateEvent();

				if (intSystemUpdate.isPresent()) {
					References.cleanup(intSystemUpdate.get());
					intSystemUpdate = PbOptional.empty();
				}

				// Task beenden
				extEndSignal.setAsserted();
				// The end signal is asserted first, so isEnd returns true and registered
				// signalables are notified. The task is halted afterwards.
				isTask.halt();
				isTrs.append(getClass(), "stateEnd", "Task halt.");
			}

			private void sendRelayOutputStateEvent() {
				fixEventTransferSession.send(RELAY_OUTPUT_STATE_EVENT_NAME);
			}

			private void sendExitValue(long exitValue) {
				// The exit value is packed into the exit-value event data and stored as the event
				// payload.
				fixEventTransferSession.send(EXIT_VALUE_EVENT_NAME, FeAdmnSystemUpdateRpcChannelExitValueEventData.Builder.newInstance(exitValue).store());
			}

			private void sendErrorStateEvent() {
				fixEventTransferSession.send(ERROR_STATE_EVENT_NAME);
			}

			private void sendEndStateEvent() {
				fixEventTransferSession.send(END_STATE_EVENT_NAME);
			}
		}

		/**
		 * Session states, passed through in declared order.
		 */
		private enum State {
			INIT,
			RELAY_OUTPUT,
			END,
		}
	}
}
