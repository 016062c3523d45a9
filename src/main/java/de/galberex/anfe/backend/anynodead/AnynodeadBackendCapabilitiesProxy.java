/*
 * Fetches the set of admin capabilities from a backend over an IPC client session and republishes
 * it, along with error and end notifications. Each public method of the outer class takes the
 * object's monitor, checks that it is not released and forwards to an inner Imp, which holds all
 * state. Imp runs a state machine driven by a task: a present session moves it from NO_SESSION to
 * TRANSACTING, where one capabilities request is issued and awaited, and then to DONE. An ended
 * session leads to ERROR and a halt leads to END. Changing the session resets Imp to NO_SESSION
 * and schedules the task again, and releasing the outer object halts Imp before dropping its
 * reference.
 */
package de.galberex.anfe.backend.anynodead;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodead.ana_admin.AnaAdminCapabilitiesResponseData;
import de.galberex.anynodead.ana_admin.AnaAdminCapability;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo_system.ipc_modules.ana_admin.AnaAdminCapabilitiesRequest;

/**
 * Thin wrapper that adds its own released check and monitor around every call into Imp.
 */
public final class AnynodeadBackendCapabilitiesProxy
		extends
			BaseReferenceCountedObject
{
	/**
	 * Identifies this class's instances to the reference-counting base class; it is passed to
	 * super in the constructor.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			AnynodeadBackendCapabilitiesProxy.class);

	/**
	 * The trace stream gets no anchor here; completeAnchor can add one later.
	 */
	public static AnynodeadBackendCapabilitiesProxy newInstance()
	{
		return newInstance(
			PbOptional.<TraceAnchorFactory>empty());
	}

	public static AnynodeadBackendCapabilitiesProxy newInstance(
		final TraceAnchorFactory anchorFactory)
	{
		return newInstance(
			PbOptional.of(anchorFactory));
	}

	public static AnynodeadBackendCapabilitiesProxy newInstance(
		final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new AnynodeadBackendCapabilitiesProxy(
			anchorFactory);
	}

	/**
	 * Created and started in the constructor; the wrapper owns this reference and gives it up in
	 * onRelease.
	 */
	private final Imp imp;

	private AnynodeadBackendCapabilitiesProxy(
		final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		this.imp = Imp.newInstance(
			anchorFactory);
	}

	public void completeAnchor(
		final TraceAnchorFactory anchorFactory)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.completeAnchor(
				anchorFactory);
		}
	}

	/**
	 * Imp takes the result through References.retain, so it carries a reference of its own for the
	 * caller.
	 */
	public PbOptional<IpcClientSession> getSession()
	{
		final PbOptional<IpcClientSession> extResult;
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			extResult = this.imp.getSession();
		}
		return extResult;
	}

	public void setSession(
		final PbOptional<IpcClientSession> session)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.setSession(session);
		}
	}

	public void setSession(
		final IpcClientSession session)
	{
		this.setSession(
			PbOptional.of(session));
	}

	/**
	 * Empty until a request succeeds, and emptied again on a session change, an error or the end.
	 */
	public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities()
	{
		final PbOptional<PbFlagSet<AnaAdminCapability>> extResult;
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			extResult = this.imp.getCapabilities();
		}
		return extResult;
	}

	public void addCapabilitiesUpdatedSignalable(
		final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.addCapabilitiesUpdatedSignalable(
				signalable);
		}
	}

	public void removeCapabilitiesUpdatedSignalable(
		final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.removeCapabilitiesUpdatedSignalable(
				signalable);
		}
	}

	public boolean isError()
	{
		final boolean extResult;
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			extResult = this.imp.isError();
		}
		return extResult;
	}

	public void addErrorAlertable(
		final Alertable alertable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.addErrorAlertable(alertable);
		}
	}

	public void removeErrorAlertable(
		final Alertable alertable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.removeErrorAlertable(alertable);
		}
	}

	public boolean isEnd()
	{
		final boolean extResult;
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			extResult = this.imp.isEnd();
		}
		return extResult;
	}

	public void addEndSignalable(
		final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(
		final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.removeEndSignalable(signalable);
		}
	}

	/**
	 * The halt runs first so that the next task run reaches END and asserts the end signal; only
	 * then is the reference to Imp dropped.
	 */
	@Override
	protected void onRelease()
	{
		this.imp.halt();
		References.cleanup(this.imp);
	}

	/**
	 * Holds all state under its own monitor; TaskFunc.run takes the same monitor, so state changes
	 * never overlap with calls from outside.
	 */
	static final class Imp
		extends
			BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE,
				Imp.class);

		/**
		 * start runs only after construction so the task's closure is the finished instance;
		 * without a session, the first run leaves the state at NO_SESSION.
		 */
		public static Imp newInstance(
			final PbOptional<TraceAnchorFactory> anchorFactory)
		{
			final Imp instance =
				new Imp(
					anchorFactory);

			instance.start();

			return instance;
		}

		/**
		 * Anchored either here through the optional factory or later through completeAnchor.
		 */
		private final TraceStream isTrs =
			Trace.newStream(AnynodeadBackendCapabilitiesProxy.class);
		private final Task isTask =
			Task.newInstance(
				new TaskFunc());

		/**
		 * intRequest and intResult are non-null only while a request is outstanding in
		 * TRANSACTING.
		 */
		private State intState =
			State.NO_SESSION;
		private AnaAdminCapabilitiesRequest intRequest;
		private PbFutureResult<
				AnaAdminCapabilitiesResponseData,
				PbException>
			intResult;

		private PbOptional<IpcClientSession> extSession =
			PbOptional.empty();
		private PbOptional<PbFlagSet<AnaAdminCapability>> extCapabilities =
			PbOptional.empty();
		/**
		 * Not final because each assertion replaces it with a fresh Signal, so a registered
		 * signalable hears at most one update.
		 */
		private Signal extCapabilitiesUpdatedSignal =
			Signal.newInstance();
		private final Alert extErrorAlert =
			Alert.newInstance();
		private final Signal extEndSignal =
			Signal.newInstance();
		private boolean extHalt;

		private Imp(
			final PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);

			PbArguments.checkNotNull(
				anchorFactory,
				"anchorFactory");
			if (anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(this.isTrs);
			}
		}

		public void completeAnchor(
			final TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(
				anchorFactory,
				"anchorFactory");

			synchronized (this.isMonitor)
			{
				this.checkReleased();

				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		public PbOptional<IpcClientSession> getSession()
		{
			final PbOptional<IpcClientSession> extResult;
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				extResult = References.retain(this.extSession);
			}
			return extResult;
		}

		public void setSession(
			final PbOptional<IpcClientSession> session)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				// Once END is reached, new sessions are ignored, so no end signalable gets
				// registered on them.
				if (this.intState == State.END)
				{
					return;
				}

				// Setting the same session again is a no-op: there is no reset and no new request.
				if (!this.extSession.equals(session))
				{
					// Moves the task's end registration from the old session to the new one, so an
					// ending session wakes the task.
					if (this.extSession.isPresent())
					{
						this.extSession.get().removeEndSignalable(
							this.isTask.asSignalable());
					}
					this.extSession =
						References.copy(this.extSession, session);
					if (this.extSession.isPresent())
					{
						this.extSession.get().addEndSignalable(
							this.isTask.asSignalable());
					}

					// Example: in DONE with capabilities held, a new session empties the
					// capabilities and asserts the update signal (cleanup), drops any pending
					// request and clears the error alert (init), and returns to NO_SESSION; the
					// next run then requests again.
					if (this.intState != State.NO_SESSION)
					{
						this.isTrs.append(
							this.getClass(),
							"setSession",
							"Resetting.");

						this.cleanup();
						this.init();
						this.intState = State.NO_SESSION;
					}

					this.isTask.schedule();
				}
			}
		}

		public void setSession(
			final IpcClientSession session)
		{
			this.setSession(
				PbOptional.of(session));
		}

		public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities()
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				// Unlike getSession, the stored optional is returned without References.retain.
				return this.extCapabilities;
			}
		}

		/**
		 * Registers on the current Signal object; after the next update that object is replaced,
		 * so the registration has to be made again.
		 */
		public void addCapabilitiesUpdatedSignalable(
			final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				this.extCapabilitiesUpdatedSignal.addSignalable(
					signalable);
			}
		}

		public void removeCapabilitiesUpdatedSignalable(
			final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				this.extCapabilitiesUpdatedSignal.removeSignalable(
					signalable);
			}
		}

		public boolean isError()
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				return this.extErrorAlert.isSet();
			}
		}

		public void addErrorAlertable(
			final Alertable alertable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				this.extErrorAlert.addAlertable(
					alertable);
			}
		}

		public void removeErrorAlertable(
			final Alertable alertable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				this.extErrorAlert.removeAlertable(
					alertable);
			}
		}

		public boolean isEnd()
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				return this.extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(
			final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				this.extEndSignal.addSignalable(
					signalable);
			}
		}

		public void removeEndSignalable(
			final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				this.extEndSignal.removeSignalable(
					signalable);
			}
		}

		/**
		 * The assertion makes a second halt fail; the actual transition to END happens in the
		 * scheduled task run.
		 */
		public void halt()
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();
				PbAsserts.assertFalse(
					this.extHalt,
					"extHalt");

				this.extHalt = true;
				this.isTrs.append(
					this.getClass(),
					"halt",
					"Initiate Halt...");
				this.isTask.schedule();
			}
		}

		/**
		 * Gives up the held session reference and the trace stream.
		 */
		@Override
		protected void onRelease()
		{
			synchronized (this.isMonitor)
			{
				this.isTrs.append(
					this.getClass(),
					"onRelease",
					"Release");

				References.cleanup(this.extSession);

				References.cleanup(this.isTrs);
			}
		}

		private void start()
		{
			this.isTask.setClosure(this);
			this.isTask.schedule();
		}

		/**
		 * Forgets any outstanding request and clears the error alert, so a new session starts
		 * without a stale error.
		 */
		private void init()
		{
			this.intRequest = null;
			this.intResult = null;
			this.extErrorAlert.unset();
		}

		/**
		 * Signals only when capabilities were present, so subscribers are not woken for an already
		 * empty set; the replacement Signal keeps each Signal asserted at most once.
		 */
		private void cleanup()
		{
			if (this.extCapabilities.isPresent())
			{
				this.extCapabilities = PbOptional.empty();
				this.extCapabilitiesUpdatedSignal.setAsserted();
				this.extCapabilitiesUpdatedSignal = Signal.newInstance();
			}
		}

		private enum State
		{
			/** Not bound with a session. */
			NO_SESSION,
			/** Requesting the capabilities. */
			TRANSACTING,
			/** Requesting the capabilities request done. */
			DONE,
			/** Error occurred. */
			ERROR,
			/** End reached. */
			END;
		}

		private final class TaskFunc
			implements
				Task.TaskFunction
		{
			@Override
			public void run(
				final Task task)
			{
				synchronized (Imp.this.isMonitor)
				{
					Imp.this.checkReleased();

					// A halt takes priority over an ended session, so a halted proxy always goes
					// to END rather than ERROR.
					if (Imp.this.extHalt)
					{
						Imp.this.intState = State.END;
					}
					else if (Imp.this.extSession.isPresent()
							&& Imp.this.extSession.get().isEnd())
					{
						Imp.this.intState = State.ERROR;
					}

					// Runs state handlers until one leaves the state unchanged. Example: with a
					// session present in NO_SESSION, stateNoSession moves to TRANSACTING; the loop
					// repeats, stateTransacting sends the request and returns while it is pending,
					// the state stays TRANSACTING and the loop stops.
					for (State oldState;;)
					{
						oldState = Imp.this.intState;

						switch (Imp.this.intState)
						{
						case NO_SESSION:
							this.stateNoSession();
							break;

						case TRANSACTING:
							this.stateTransacting();
							break;

						case DONE:
							this.stateDone();
							break;

						case ERROR:
							this.stateError();
							break;

						case END:
							this.stateEnd();
							break;

						default:
							throw new UnimplementedEnumError(
								Imp.this.intState);
						}

						if (oldState == Imp.this.intState)
						{
							break;
						}
					}
				}
			}

			private void stateNoSession()
			{
				if (Imp.this.extSession.isPresent())
				{
					Imp.this.isTrs.append(
						this.getClass(),
						"stateNoSession",
						"Transacting.");
					Imp.this.intState = State.TRANSACTING;
				}
			}

			/**
			 * Creates the request only once per transaction and registers the task on the result's
			 * end, so completion schedules another run that reaches this method again.
			 */
			private void stateTransacting()
			{
				PbAsserts.assertPresent(
					Imp.this.extSession,
					"extSession");
				if (Imp.this.intRequest == null)
				{
					Imp.this.intRequest =
						AnaAdminCapabilitiesRequest.newInstance(
							Imp.this.extSession.get());
					Imp.this.intResult =
						Imp.this.intRequest.getResult();
					Imp.this.intResult.addEndSignalable(
						Imp.this.isTask.asSignalable());
				}

				PbAsserts.assertNotNull(
					Imp.this.intResult,
					"intResult");
				// Still pending; the state stays TRANSACTING, which ends the loop in run.
				if (!Imp.this.intResult.isEnd())
				{
					return;
				}

				AnaAdminCapabilitiesResponseData responseData = null;
				// A failure is traced as notable and leaves responseData null; finally drops the
				// request either way.
				try
				{
					responseData = Imp.this.intResult.get();
				}
				catch (final PbException exception)
				{
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendBuffer(
						this.getClass(),
						"stateTransacting",
						"Getting the capabilities failed.",
						exception,
						false);
				}
				finally
				{
					Imp.this.intRequest = null;
					Imp.this.intResult = null;
				}

				// A failed request still leads to DONE, with extCapabilities unchanged and the
				// error alert not set.
				if (responseData != null)
				{
					Imp.this.isTrs.appendBuffer(
						this.getClass(),
						"stateTransacting",
						"Getting the capabilities was successful.",
						responseData.getCapabilities(),
						true);

					Imp.this.extCapabilities = PbOptional.of(
						responseData.getCapabilities());
					// Subscribers are woken only after the new set is stored, so a getCapabilities
					// call they make sees it.
					Imp.this.extCapabilitiesUpdatedSignal.setAsserted();
					Imp.this.extCapabilitiesUpdatedSignal =
						Signal.newInstance();
				}

				Imp.this.intState = State.DONE;
			}

			/**
			 * Nothing to do; leaving DONE takes a session change, a session end or a halt.
			 */
			private void stateDone()
			{
			}

			/**
			 * Runs on each task run while in ERROR; cleanup signals only if capabilities were
			 * still present.
			 */
			private void stateError()
			{
				Imp.this.cleanup();

				Imp.this.extErrorAlert.set();
			}

			/**
			 * The task halts itself here, and because the state stays END the loop in run exits
			 * after this call.
			 */
			private void stateEnd()
			{
				Imp.this.cleanup();

				Imp.this.extEndSignal.setAsserted();
				Imp.this.isTask.halt();
				Imp.this.isTrs.append(
					this.getClass(),
					"stateEnd",
					"Task halt.");
			}
		}
	}
}
