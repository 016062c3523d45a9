package de.galberex.anfe.backend.anynodead;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.anynodead.ana_admin.misc.AnaAdminAdminStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminPasswordResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminStateResponseData;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbTransformedFutureResult;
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
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminAdminStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetAdminPasswordRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetAdminStateRequest;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Proxy for the admin user state and settings of the backend.
 */
public final class AnynodeadBackendAdminUserProxy extends BaseReferenceCountedObject
{
	/**
	 * The reference counted object sort.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadBackendAdminUserProxy.class);

	/**
	 * The implementation of {@link AnynodeadBackendAdminUserProxy}.
	 */
	private final Imp imp;

	/**
	 * Constructs a new instance.
	 *
	 * @return The new instance of non-null.
	 */
	public static AnynodeadBackendAdminUserProxy newInstance()
	{
		return AnynodeadBackendAdminUserProxy.newInstance(PbOptional.empty());
	}

	/**
	 * Constructs a new instance. The specified trace anchor factory is referenced and {@link TraceAnchorFactory#createAndComplete(de.galberex.trace.TraceStream)}
	 * is called with the private trace stream of this anchor.
	 *
	 * @param anchorFactory The trace anchor factory for this anchor of non-null.
	 *
	 * @return The new instance of non-null.
	 */
	public static AnynodeadBackendAdminUserProxy newInstance(final TraceAnchorFactory anchorFactory)
	{
		return AnynodeadBackendAdminUserProxy.newInstance(PbOptional.of(anchorFactory));
	}

	/**
	 * Constructs a new instance. The specified trace anchor factory is referenced and {@link TraceAnchorFactory#createAndComplete(de.galberex.trace.TraceStream)}
	 * is called with the private trace stream of this anchor if specified.
	 *
	 * @param anchorFactory The trace anchor factory for this anchor or none of non-null.
	 *
	 * @return The new instance of non-null.
	 */
	public static AnynodeadBackendAdminUserProxy newInstance(final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new AnynodeadBackendAdminUserProxy(anchorFactory);
	}

	/**
	 * Constructs the proxy. The specified trace anchor factory is referenced
	 * if specified.
	 *
	 * @param anchorFactory The trace anchor factory for this anchor or none of non-null.
	 */
	private AnynodeadBackendAdminUserProxy(final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);

		imp = Imp.newInstance(anchorFactory);
	}

	/**
	 * Calls {@link TraceAnchorFactory#createAndComplete(de.galberex.trace.TraceStream)} with the private trace stream.
	 *
	 * @param anchorFactory The trace anchor factory of non-null.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Returns the current session. This method can be called by any thread. The session object is retained and must be released.
	 *
	 * @return The current session of optional{@link IpcClientSession} retained value.
	 */
	public PbOptional<IpcClientSession> getSession()
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return imp.getSession();
		}
	}

	/**
	 * Sets the current session. This method can be called by any thread.
	 *
	 * @param session The new session of optional{@link IpcClientSession} value.
	 * The session is reference counted.
	 */
	public void setSession(final PbOptional<IpcClientSession> session)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.setSession(session);
		}
	}

	/**
	 * Sets the current session. This method can be called by any thread.
	 *
	 * @param session The new session of non-null.
	 * The session is reference counted.
	 */
	public void setSession(final IpcClientSession session)
	{
		setSession(PbOptional.of(session));
	}

	/**
	 * Gets the current user state. This method can be called by any thread.
	 *
	 * @return The current state of optional.
	 */
	public PbOptional<PbFlagSet<AnaAdminUserState>> getState()
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return imp.getState();
		}
	}

	/**
	 * Sets the enabled state of the admin user.
	 *
	 * @param enabled True if the user shall be enabled, false otherwise.
	 *
	 * @return The result of void with optional{@link AnynodeadBackendException}.
	 */
	public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setEnabled(final boolean enabled)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return imp.setEnabled(enabled);
		}
	}

	/**
	 * Sets the password of the admin user.
	 *
	 * @param password The new password of non-null.
	 *
	 * @return The result of void with optional{@link AnynodeadBackendException}.
	 */
	public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setPassword(final String password)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return imp.setPassword(password);
		}
	}

	/**
	 * Adds the specified signalable to the updated state signal. This method can be called by any thread.
	 *
	 * @param signalable The signalable of non-null.
	 */
	public void addStateUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.addStateUpdatedSignalable(signalable);
		}
	}

	/**
	 * Remove the specified signalable from the updated state signal. This method can be called by any thread.
	 *
	 * @param signalable The signalable of non-null.
	 */
	public void removeStateUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.removeStateUpdatedSignalable(signalable);
		}
	}

	/**
	 * Returns true if the error is set. This method can be called by any thread.
	 *
	 * @return True if the error is set, false otherwise.
	 */
	public boolean isError()
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return imp.isError();
		}
	}

	/**
	 * Adds the specified alertable to the error alert. This method can be called by any thread.
	 *
	 * @param alertable The alertable of non-null.
	 */
	public void addErrorAlertable(final Alertable alertable)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.addErrorAlertable(alertable);
		}
	}

	/**
	 * Removes the specified alertable from the error alert. This method can be called by any thread.
	 *
	 * @param alertable The alertable of non-null.
	 */
	public void removeErrorAlertable(final Alertable alertable)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.removeErrorAlertable(alertable);
		}
	}

	/**
	 * Returns true if the end is reached. This method can be called by any thread.
	 *
	 * @return True if the end is reached, false otherwise.
	 */
	public boolean isEnd()
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return imp.isEnd();
		}
	}

	/**
	 * Adds the specified signalable to the end signal. This method can be called by any thread.
	 *
	 * @param signalable The signalable of non-null.
	 */
	public void addEndSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.addEndSignalable(signalable);
		}
	}

	/**
	 * Removes the specified signalable from the end signal. This method can be called by any thread.
	 *
	 * @param signalable The signalable of non-null.
	 */
	public void removeEndSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			imp.removeEndSignalable(signalable);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRelease()
	{
		// Halting first lets the task reach END, aborting pending transactions and asserting the
		// end signal before the implementation reference is dropped.
		imp.halt();
		References.cleanup(imp);
	}

	/**
	 * The implementation running the admin user state machine.
	 */
	static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		public static Imp newInstance(final PbOptional<TraceAnchorFactory> anchorFactory)
		{
			final Imp instance = new Imp(anchorFactory);

			instance.start();

			return instance;
		}

		private final TraceStream isTrs = Trace.newStream(AnynodeadBackendAdminUserProxy.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		private State intState = State.NO_SESSION;
		private AnaAdminAdminStateRequest intStateRequest;
		private PbFutureResult<AnaAdminAdminStateResponseData, PbException> intStateRequestResult;
		private LinkedList<SetEnabledTransaction> intSetEnabledTransactions = new LinkedList<>();
		private LinkedList<SetPasswordTransaction> intSetPasswordTransactions = new LinkedList<>();
		private PbOptional<IpcClientSession> extSession = PbOptional.empty();
		private PbOptional<PbFlagSet<AnaAdminUserState>> extState = PbOptional.empty();
		private Signal extStateUpdatedSignal = Signal.newInstance();
		private final Alert extErrorAlert = Alert.newInstance();
		private final Signal extEndSignal = Signal.newInstance();
		private boolean extHalt;

		/**
		 * Constructs the implementation. The specified trace anchor factory is referenced and {@link TraceAnchorFactory#createAndComplete(TraceStream)}
		 * is called with the private trace stream of this allocation if specified.
		 *
		 * @param anchorFactory The trace anchor factory for this anchor or none of non-null.
		 */
		private Imp(final PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			if (anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(isTrs);
			}
		}

		/**
		 * {@link see AnynodeadBackendAdminUserProxy#completeAnchor(de.galberex.trace.TraceAnchorFactory)}.
		 */
		public void completeAnchor(final TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor)
			{
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Returns the current session. This method can be called by any thread. The session object is retained and must be released.
		 *
		 * @return The current session of optional{@link IpcClientSession} retained value.
		 */
		public PbOptional<IpcClientSession> getSession()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				// Returns a retained reference, so the caller owns it and must release it.
				return References.retain(extSession);
			}
		}

		/**
		 * Sets the current session. This method can be called by any thread.
		 *
		 * @param session The new session of optional{@link IpcClientSession} value.
		 * The session is reference counted.
		 */
		public void setSession(final PbOptional<IpcClientSession> session)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				// Once END is reached the session is no longer tracked; a released proxy cannot be
				// reused with a new session.
				if (intState == State.END)
				{
					return;
				}

				// Setting the same session again is a no-op, so an unchanged session does not
				// reset a running state machine.
				if (!extSession.equals(session))
				{
					// The stored session is swapped with reference counting; the old reference is
					// handled by References.copy and the new one is kept until the next change or
					// release.
					extSession = References.copy(extSession, session);

					if (intState != State.NO_SESSION)
					{
						isTrs.append(getClass(), "setSession", "Resetting.");

						// Pending transactions are aborted and the cached state is dropped because
						// they belong to the previous session; init then clears the request and
						// the error alert.
						cleanup();
						init();

						intState = State.NO_SESSION;
					}

					isTask.schedule();
				}
			}
		}

		/**
		 * Sets the current session. This method can be called by any thread.
		 *
		 * @param session The new session of non-null.
		 * The session is reference counted.
		 */
		public void setSession(final IpcClientSession session)
		{
			setSession(PbOptional.of(session));
		}

		/**
		 * {@link see AnynodeadBackendAdminUserProxy#getState()}.
		 */
		public PbOptional<PbFlagSet<AnaAdminUserState>> getState()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extState;
			}
		}

		/**
		 * {@link see AnynodeadBackendAdminUserProxy#setEnabled(boolean)}.
		 */
		public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setEnabled(final boolean enabled)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				// Transactions are accepted only while a session is active; in NO_SESSION,
				// SESSION_ERROR or END the caller gets an already failed result instead of a
				// queued one.
				if ((intState != State.GET_STATE) && (intState != State.TRANSACTING))
				{
					return ConstFutureResult.newInstance(new AnynodeadBackendException("Invalid state: " + intState));
				}

				final SetEnabledTransaction transaction = new SetEnabledTransaction(enabled);

				intSetEnabledTransactions.add(transaction);

				isTask.schedule();

				// A backend response without success becomes an exception here, so callers see
				// only an empty value for success or an AnynodeadBackendException.
				return PbTransformedFutureResult.newInstance(transaction.getResult(),
					new PbTransformedFutureResult.Transformation<AnaAdminSetAdminStateResponseData, PbOptional<Void>, AnynodeadBackendException, AnynodeadBackendException>()
					{
						@Override
						public PbOptional<Void> transform(final AnaAdminSetAdminStateResponseData data) throws AnynodeadBackendException
						{
							PbArguments.checkNotNull(data, "data");

							if (!data.isSuccess())
							{
								throw new AnynodeadBackendException("Setting the enabled state returned without success.");
							}

							return PbOptional.empty();
						}

						@Override
						public AnynodeadBackendException transform(final AnynodeadBackendException exception)
						{
							return exception;
						}
					});
			}
		}

		/**
		 * {@link see AnynodeadBackendAdminUserProxy#setPassword(String)}.
		 */
		public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setPassword(final String password)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				if ((intState != State.GET_STATE) && (intState != State.TRANSACTING))
				{
					return ConstFutureResult.newInstance(new AnynodeadBackendException("Invalid state: " + intState));
				}

				final SetPasswordTransaction transaction = new SetPasswordTransaction(password);

				intSetPasswordTransactions.add(transaction);

				isTask.schedule();

				return PbTransformedFutureResult.newInstance(transaction.getResult(),
					new PbTransformedFutureResult.Transformation<AnaAdminSetAdminPasswordResponseData, PbOptional<Void>, AnynodeadBackendException, AnynodeadBackendException>()
					{
						@Override
						public PbOptional<Void> transform(final AnaAdminSetAdminPasswordResponseData data) throws AnynodeadBackendException
						{
							PbArguments.checkNotNull(data, "data");

							if (!data.isSuccess())
							{
								throw new AnynodeadBackendException("Setting the admin user password returned without success.");
							}

							return PbOptional.empty();
						}

						@Override
						public AnynodeadBackendException transform(final AnynodeadBackendException exception)
						{
							return exception;
						}
					});

			}
		}

		/**
		 * Adds the specified signalable to the updated state signal. This method can be called by any thread.
		 *
		 * @param signalable The signalable of non-null.
		 */
		public void addStateUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extStateUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Remove the specified signalable from the updated state signal. This method can be called by any thread.
		 *
		 * @param signalable The signalable of non-null.
		 */
		public void removeStateUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extStateUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Returns true if the error is set. This method can be called by any thread.
		 *
		 * @return True if the error is set, false otherwise.
		 */
		public boolean isError()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extErrorAlert.isSet();
			}
		}

		/**
		 * Adds the specified alertable to the error alert. This method can be called by any thread.
		 *
		 * @param alertable The alertable of non-null.
		 */
		public void addErrorAlertable(final Alertable alertable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extErrorAlert.addAlertable(alertable);
			}
		}

		/**
		 * Removes the specified alertable from the error alert. This method can be called by any thread.
		 *
		 * @param alertable The alertable of non-null.
		 */
		public void removeErrorAlertable(final Alertable alertable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extErrorAlert.removeAlertable(alertable);
			}
		}

		/**
		 * Returns true if the end is reached. This method can be called by any thread.
		 *
		 * @return True if the end is reached, false otherwise.
		 */
		public boolean isEnd()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extEndSignal.isAsserted();
			}
		}

		/**
		 * Adds the specified signalable to the end signal. This method can be called by any thread.
		 *
		 * @param signalable The signalable of non-null.
		 */
		public void addEndSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extEndSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes the specified signalable from the end signal. This method can be called by any thread.
		 *
		 * @param signalable The signalable of non-null.
		 */
		public void removeEndSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extEndSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Initiates the halt of the implementation.
		 */
		public void halt()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				// halt may be called only once; onRelease of the outer proxy is the caller.
				PbAsserts.assertFalse(extHalt, "extHalt");

				extHalt = true;

				isTrs.append(getClass(), "halt", "Initiate Halt...");

				isTask.schedule();
			}
		}

		/**
		 * @see BaseReferenceCountedObject#onRelease().
		 */
		@Override
		protected void onRelease()
		{
			synchronized (isMonitor)
			{
				isTrs.append(getClass(), "onRelease", "Release");

				// The held session reference is released together with the trace stream when the
				// last reference to the implementation goes away.
				References.cleanup(extSession);

				References.cleanup(isTrs);
			}
		}

		/**
		 * Starts the implementation.
		 */
		private void start()
		{
			// The task closure is set after construction so that the task can reference this fully
			// built instance.
			isTask.setClosure(this);
		}

		/**
		 * Initializes the implementation.
		 */
		private void init()
		{
			intStateRequest = null;
			intStateRequestResult = null;

			extErrorAlert.unset();
		}

		/**
		 * Cleans up the implementation.
		 */
		private void cleanup()
		{
			// Each pending transaction is failed with an abort exception before the queue is
			// emptied, so no caller waits on a result that will never be set.
			if (!intSetEnabledTransactions.isEmpty())
			{
				for (final SetEnabledTransaction transaction : intSetEnabledTransactions)
				{
					transaction.abort();
				}

				intSetEnabledTransactions.clear();
			}

			if (!intSetPasswordTransactions.isEmpty())
			{
				for (final SetPasswordTransaction transaction : intSetPasswordTransactions)
				{
					transaction.abort();
				}

				intSetPasswordTransactions.clear();
			}

			// The signal fires only if a state was cached, so subscribers are not woken by a state
			// that was already empty.
			if (extState.isPresent())
			{
				extState = PbOptional.empty();

				extStateUpdatedSignal.setAsserted();
				extStateUpdatedSignal = Signal.newInstance();
			}
		}

		/**
		 * The states of the implementation.
		 */
		private enum State
		{
			/**
			 * No session.
			 */
			NO_SESSION,

			/**
			 * Getting the admin user state.
			 */
			GET_STATE,

			/**
			 * Transacting.
			 */
			TRANSACTING,

			/**
			 * Session error.
			 */
			SESSION_ERROR,

			/**
			 * The end state.
			 */
			END;

			/**
			 * Constructs a new instance.
			 */
			private State()
			{
			}
		}

		/**
		 * A pending change of the admin user enabled state.
		 */
		private final class SetEnabledTransaction
		{
			private final boolean enabled;
			private final SimpleFutureResult<AnaAdminSetAdminStateResponseData, AnynodeadBackendException> result =
				SimpleFutureResult.newInstance();
			private AnaAdminSetAdminStateRequest intSetStateRequest;
			private PbFutureResult<AnaAdminSetAdminStateResponseData, PbException> intSetStateRequestResult;

			/**
			 * Constructs the transaction.
			 *
			 * @param enabled The enabled state of boolean.
			 */
			public SetEnabledTransaction(final boolean enabled)
			{
				this.enabled = enabled;
			}

			/**
			 * Returns the enabled state.
			 *
			 * @return The enabled state.
			 */
			public boolean isEnabled()
			{
				return enabled;
			}

			/**
			 * Returns the result of non-null.
			 *
			 * @return The result.
			 */
			public PbFutureResult<AnaAdminSetAdminStateResponseData, AnynodeadBackendException> getResult()
			{
				return result;
			}

			/**
			 * Executes the transaction.
			 */
			public void execute()
			{
				PbAsserts.assertPresent(extSession, "extSession");

				// A result that is already set, for example through abort, must not be set again,
				// so execute does nothing further for it.
				if (result.isEnd())
				{
					return;
				}

				// The request is created only on the first call; later calls triggered by the task
				// only poll its result, so each transaction sends exactly one request.
				if (intSetStateRequest == null)
				{
					isTrs.appendFmt(getClass(), "execute", "Setting admin user enabled state (Enabled: %b)...", enabled);

					intSetStateRequest = AnaAdminSetAdminStateRequest.newInstance(extSession.get(), enabled);
					intSetStateRequestResult = intSetStateRequest.getResult();

					// The task is rescheduled when the response arrives, which drives the next
					// call of execute.
					intSetStateRequestResult.addEndSignalable(isTask.asSignalable());
				}

				PbAsserts.assertNotNull(intSetStateRequestResult, "intSetStateRequestResult");

				if (!intSetStateRequestResult.isEnd())
				{
					return;
				}

				final AnaAdminSetAdminStateResponseData responseData;
				try
				{
					responseData = intSetStateRequestResult.get();
				}
				catch (final PbException e)
				{
					result.setException(new AnynodeadBackendException(e));
					return;
				}

				isTrs.appendFmt(getClass(), "execute", "Setting admin user enabled state done. Success: %b", responseData.isSuccess());

				result.set(responseData);
			}

			/**
			 * Aborts the transaction.
			 */
			public void abort()
			{
				// Completed transactions keep their real result; only pending ones are failed.
				if (result.isEnd())
				{
					return;
				}

				result.setException(new AnynodeadBackendException("Setting the admin user enabled state was aborted."));
			}
		}

		/**
		 * A pending change of the admin user password.
		 */
		private final class SetPasswordTransaction
		{
			private final String password;
			private final SimpleFutureResult<AnaAdminSetAdminPasswordResponseData, AnynodeadBackendException> result =
				SimpleFutureResult.newInstance();
			private AnaAdminSetAdminPasswordRequest intSetPasswordRequest;
			private PbFutureResult<AnaAdminSetAdminPasswordResponseData, PbException> intSetPasswordRequestResult;

			/**
			 * Constructs the transaction.
			 *
			 * @param password The new password of non-null.
			 */
			public SetPasswordTransaction(final String password)
			{
				this.password = password;
			}

			/**
			 * Returns the password.
			 *
			 * @return The password.
			 */
			public String getPassword()
			{
				return password;
			}

			/**
			 * Returns the result of non-null.
			 *
			 * @return The result.
			 */
			public PbFutureResult<AnaAdminSetAdminPasswordResponseData, AnynodeadBackendException> getResult()
			{
				return result;
			}

			/**
			 * Executes the transaction.
			 */
			public void execute()
			{
				PbAsserts.assertPresent(extSession, "extSession");

				if (result.isEnd())
				{
					return;
				}

				if (intSetPasswordRequest == null)
				{
					isTrs.append(getClass(), "execute", "Setting admin password...");

					intSetPasswordRequest = AnaAdminSetAdminPasswordRequest.newInstance(extSession.get(), password);
					intSetPasswordRequestResult = intSetPasswordRequest.getResult();

					intSetPasswordRequestResult.addEndSignalable(isTask.asSignalable());
				}

				PbAsserts.assertNotNull(intSetPasswordRequestResult, "intSetStateRequestResult");

				if (!intSetPasswordRequestResult.isEnd())
				{
					return;
				}

				final AnaAdminSetAdminPasswordResponseData responseData;
				try
				{
					responseData = intSetPasswordRequestResult.get();
				}
				catch (final PbException e)
				{
					result.setException(new AnynodeadBackendException(e));
					return;
				}

				isTrs.appendFmt(getClass(), "execute", "Setting admin password done. Success: %b", responseData.isSuccess());

				result.set(responseData);
			}

			/**
			 * Aborts the transaction.
			 */
			public void abort()
			{
				if (result.isEnd())
				{
					return;
				}

				result.setException(new AnynodeadBackendException("Setting the admin password was aborted."));
			}
		}

		/**
		 * The task function driving the state machine.
		 */
		private final class TaskFunc implements Task.TaskFunction
		{
			/**
			 * Constructs the task function.
			 */
			public TaskFunc()
			{
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run(final Task task)
			{
				synchronized (isMonitor)
				{
					checkReleased();

					// A halt request overrides any state, so the next pass always enters END,
					// which cleans up and halts the task.
					if (extHalt)
					{
						intState = State.END;
					}

					State oldState;

					// Handlers run until the state stops changing, so a transition such as
					// NO_SESSION to GET_STATE is carried out within the same run rather than
					// waiting for another schedule.
					do
					{
						oldState = intState;

						switch (intState)
						{
							case NO_SESSION:
								stateNoSession();
								break;
							case GET_STATE:
								stateGetState();
								break;
							case TRANSACTING:
								stateTransacting();
								break;
							case SESSION_ERROR:
								stateSessionError();
								break;
							case END:
								stateEnd();
								break;
							default:
								throw new UnimplementedEnumError(intState);
						}
					}
					while (oldState != intState);
				}
			}

			/**
			 * Runs the NO_SESSION state.
			 */
			private void stateNoSession()
			{
				if (extSession.isPresent())
				{
					intState = State.GET_STATE;
				}
			}

			/**
			 * Runs the GET_STATE state.
			 */
			private void stateGetState()
			{
				PbAsserts.assertPresent(extSession, "extSession");

				if (intStateRequest == null)
				{
					isTrs.append(getClass(), "stateGetState", "Getting the admin user state...");

					intStateRequest = AnaAdminAdminStateRequest.newInstance(extSession.get());
					intStateRequestResult = intStateRequest.getResult();

					intStateRequestResult.addEndSignalable(isTask.asSignalable());
				}

				PbAsserts.assertNotNull(intStateRequestResult, "intStateRequestResult");

				if (!intStateRequestResult.isEnd())
				{
					return;
				}

				final PbOptional<PbFlagSet<AnaAdminUserState>> newState;
				try
				{
					newState = intStateRequestResult.get().getUserState();
				}
				catch (final PbException e)
				{
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "stateGetState", "Getting the admin user state failed.", e, false);

					// SESSION_ERROR has no exit transition; only a new session passed to
					// setSession resets the machine to NO_SESSION.
					intState = State.SESSION_ERROR;
					return;
				}
				finally
				{
					// Cleared on both success and failure so that the next GET_STATE pass always
					// issues a new request instead of reusing a finished one.
					intStateRequest = null;
					intStateRequestResult = null;
				}

				isTrs.appendFmt(getClass(), "stateGetState", "Admin user state: %s", (newState.isPresent()) ? newState.get() : "(unavailable)");

				if (!extState.equals(newState))
				{
					extState = newState;

					// The signal is asserted once and then replaced, so each update wakes the
					// current subscribers exactly once; a signalable added afterwards is attached
					// to the new instance.
					extStateUpdatedSignal.setAsserted();
					extStateUpdatedSignal = Signal.newInstance();
				}

				intState = State.TRANSACTING;
			}

			/**
			 * Runs the TRANSACTING state.
			 */
			private void stateTransacting()
			{
				// Works on a local copy so that each successful transaction adjusts the expected
				// flags; for example, a successful enable followed by a successful password change
				// adds ENABLED and removes NO_PASSWORD before one single publish.
				PbOptional<PbFlagSet<AnaAdminUserState>> newState = extState;

				if (!intSetEnabledTransactions.isEmpty())
				{
					for (final SetEnabledTransaction transaction : intSetEnabledTransactions)
					{
						transaction.execute();
					}

					// Results are consumed strictly in submission order: the first unfinished
					// transaction stops the loop, so a later finished one stays queued until all
					// earlier ones are done.
					final Iterator<SetEnabledTransaction> it = intSetEnabledTransactions.iterator();

					while (it.hasNext())
					{
						final SetEnabledTransaction transaction = it.next();

						if (!transaction.getResult().isEnd())
						{
							break;
						}

						it.remove();

						final AnaAdminSetAdminStateResponseData responseData;
						try
						{
							responseData = transaction.getResult().get();
						}
						catch (final AnynodeadBackendException e)
						{
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "stateTransacting", "Setting the admin user enabled state failed.", e, false);

							intState = State.SESSION_ERROR;
							return;
						}

						// A response without success leaves the actual backend state unknown, so
						// the cached state is dropped and a fresh GET_STATE request is issued
						// instead of guessing the flags.
						if (!responseData.isSuccess())
						{
							if (extState.isPresent())
							{
								extState = PbOptional.empty();

								extStateUpdatedSignal.setAsserted();
								extStateUpdatedSignal = Signal.newInstance();
							}

							intState = State.GET_STATE;
							return;
						}

						// With no cached state there is nothing to adjust; the flags become known
						// again only through a later GET_STATE.
						if (newState.isPresent())
						{
							if (transaction.isEnabled())
							{
								newState = PbOptional.of(newState.get().addKnownFlags(AnaAdminUserState.ENABLED));
							}
							else
							{
								newState = PbOptional.of(newState.get().removeKnownFlags(AnaAdminUserState.ENABLED));
							}
						}
					}
				}

				if (!intSetPasswordTransactions.isEmpty())
				{
					for (final SetPasswordTransaction transaction : intSetPasswordTransactions)
					{
						transaction.execute();
					}

					// Same ordering rule as for the enabled transactions: completion is handled in
					// submission order, and an unfinished head blocks the rest.
					final Iterator<SetPasswordTransaction> it = intSetPasswordTransactions.iterator();

					while (it.hasNext())
					{
						final SetPasswordTransaction transaction = it.next();

						if (!transaction.getResult().isEnd())
						{
							break;
						}

						it.remove();

						final AnaAdminSetAdminPasswordResponseData responseData;
						try
						{
							responseData = transaction.getResult().get();
						}
						catch (final AnynodeadBackendException e)
						{
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "stateTransacting", "Setting the admin password failed.", e, false);

							intState = State.SESSION_ERROR;
							return;
						}

						if (!responseData.isSuccess())
						{
							if (extState.isPresent())
							{
								extState = PbOptional.empty();

								extStateUpdatedSignal.setAsserted();
								extStateUpdatedSignal = Signal.newInstance();
							}

							intState = State.GET_STATE;
							return;
						}

						if (newState.isPresent())
						{
							// A successful password change means the user now has a password, so
							// NO_PASSWORD is cleared locally without asking the backend again.
							newState = PbOptional.of(newState.get().removeKnownFlags(AnaAdminUserState.NO_PASSWORD));
						}
					}
				}

				// Commits the state derived from all successful transactions of this run in one
				// step, so subscribers see a single update even when several transactions
				// completed together.
				if (!extState.equals(newState))
				{
					extState = newState;

					extStateUpdatedSignal.setAsserted();
					extStateUpdatedSignal = Signal.newInstance();
				}
			}

			/**
			 * Runs the SESSION_ERROR state.
			 */
			private void stateSessionError()
			{
				// Aborting the pending transactions fails their futures, so callers waiting on
				// setEnabled or setPassword are not left waiting forever.
				cleanup();

				extErrorAlert.set();
			}

			/**
			 * Runs the END state.
			 */
			private void stateEnd()
			{
				cleanup();

				extEndSignal.setAsserted();

				// After this the task is no longer driven; later setSession calls return early
				// because the state is END.
				isTask.halt();

				isTrs.append(getClass(), "stateEnd", "Task halt.");
			}
		}
	}
}
