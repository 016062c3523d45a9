/*
 * Makes the credentials inside a WebSocket client channel options provider readable and writable
 * as a handshake server credentials container. The public class takes the monitor, checks it is
 * not released, then hands each call to the private Imp. Imp keeps a retained reference to the
 * options provider and a list of pending coroutines. Reads return the credentials of the current
 * options at once. Writes queue a coroutine, schedule the task and return a future. Later task
 * runs complete that future by swapping in options that differ only in their credentials.
 */
package de.galberex.ipcx_ws.handshake;

import de.galberex.ipcx.handshake.IpcxHandshakeServerCredentialsContainer;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptions;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrCredentials;

public final class IpcxWsHandshakeServerCredentialsContainer extends AsyncHaltTaskTemplate implements IpcxHandshakeServerCredentialsContainer
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, IpcxWsHandshakeServerCredentialsContainer.class);

	public static IpcxWsHandshakeServerCredentialsContainer newInstance (
		IpcxWsClientChannelEstablisherOptionsProvider optionsProvider, TraceAnchorFactory anchorFactory)
	{
		// The finally block runs on success and on failure, so the local reference to imp is
		// released even if the wrapper constructor throws.
		Imp imp = (new Imp(optionsProvider, anchorFactory));
		try
		{
			return (new IpcxWsHandshakeServerCredentialsContainer(imp));
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	private IpcxWsHandshakeServerCredentialsContainer (Imp imp)
	{
		super(SORT, imp);
	}

	public PbOptional<UsrCredentials> getValue ()
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return (imp().getValue());
		}
	}

	public PbFutureResult<PbVoid, PbException> setValue (PbOptional<UsrCredentials> credentials, PbOriginator originator)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return (imp().setValue(credentials, originator));
		}
	}

	private Imp imp ()
	{
		return ((Imp)imp);
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxHandshakeServerCredentialsContainer
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE,
			IpcxWsHandshakeServerCredentialsContainer.Imp.class);

		private final IpcxWsClientChannelEstablisherOptionsProvider fixOptionsProvider;
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		public Imp (IpcxWsClientChannelEstablisherOptionsProvider optionsProvider, TraceAnchorFactory anchorFactory)
		{
			super(SORT, IpcxWsHandshakeServerCredentialsContainer.class, anchorFactory);

			PbArguments.checkNotNull(optionsProvider, "optionsProvider");

			// The provider is retained here and released in onReleaseImpl, so it stays usable for
			// as long as this Imp lives.
			fixOptionsProvider = (IpcxWsClientChannelEstablisherOptionsProvider)References.retain(optionsProvider);

			fixOptionsProvider.completeAnchor(isTrs.parentAnchorFactory());
		}

		public PbOptional<UsrCredentials> getValue ()
		{
			PbOptional<UsrCredentials> credentials;

			synchronized (isMonitor)
			{
				checkReleased();

				// The cast assumes the provider holds WebSocket channel options; only the
				// credentials part of those options is returned.
				credentials = ((IpcxWsClientChannelEstablisherOptions)fixOptionsProvider.getValue()).getCredentials();
			}

			return (credentials);
		}

		public PbFutureResult<PbVoid, PbException> setValue (PbOptional<UsrCredentials> credentials, PbOriginator originator)
		{
			SimpleFutureResult<PbVoid, PbException> result;

			synchronized (isMonitor)
			{
				checkReleased();

				result = SimpleFutureResult.newInstance();

				// The new value is not applied here: the coroutine is queued and the task is
				// scheduled, so the caller gets an unfinished future that runImpl completes later.
				intPendingCoroutines.add((new SetValueCoroutine(result, credentials, originator)));

				isTask.schedule();
			}

			return (result);
		}

		@Override
		protected final void startImpl ()
		{
		}

		@Override
		protected void onReleaseImpl ()
		{
			References.cleanup(fixOptionsProvider);
		}

		@Override
		protected final void runImpl ()
		{
			// On halt, setHalt2 marks the pending coroutines for halting. haltTask is called only
			// once processAll returns true; on false this run returns, and halting waits for a
			// later run.
			if (extHalt)
			{
				intPendingCoroutines.setHalt2();

				if (!intPendingCoroutines.processAll())
					return;

				haltTask();
			}
			else
				intPendingCoroutines.processAll();
		}

		private final class SetValueCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			private final PbOptional<UsrCredentials> fixCredentials;
			private final PbOriginator fixOriginator;

			private PbFutureResult<Boolean, PbException> intResult;
			private SimpleFutureResult<PbVoid, PbException> extResult;

			public SetValueCoroutine (SimpleFutureResult<PbVoid, PbException> result,
				PbOptional<UsrCredentials> credentials, PbOriginator originator)
			{
				PbArguments.checkNotNull(result, "result");
				PbArguments.checkNotNull(credentials, "credentials");
				PbArguments.checkNotNull(originator, "originator");

				fixCredentials = credentials;
				fixOriginator = originator;

				extResult = result;
			}

			@Override
			protected void processImpl ()
			{
				String trsMethod = "processImpl";

				try
				{
					while (true)
					{
						// A null intResult means no compare-and-set is in flight. A new one starts
						// from the options read just now, with only the credentials replaced, and
						// the task is signalled when it ends.
						if (intResult == null)
						{
							IpcxWsClientChannelEstablisherOptions options = (IpcxWsClientChannelEstablisherOptions)fixOptionsProvider
								.getValue();
							IpcxWsClientChannelEstablisherOptions newOptions = options.newBuilder().setCredentials(fixCredentials).build();
							intResult = fixOptionsProvider.compareAndSetValue(options, newOptions, fixOriginator);
							intResult.addEndSignalable(isTask.asSignalable());
						}

						// While the swap is still running the coroutine yields and waits for the
						// signal. If halting has been marked, it ends with the halt exception
						// instead.
						if (!intResult.isEnd())
						{
							if (extHalt2)
								setHaltException();

							return;
						}

						boolean success;

						// intResult is cleared in finally, so a throwing get leaves no stale
						// future behind. If another writer changed the options between the read
						// and the swap, success is false and the loop starts again from the newer
						// options.
						try
						{
							success = intResult.get();
						}
						finally
						{
							intResult = null;
						}

						if (success)
							break;
					}

					extResult.set(PbVoid.getInstance());
				}
				catch (PbException e)
				{
					String message = "Setting credentials failed.";
					isTrs.appendBufferNotable(getClass(), trsMethod, message, fixCredentials, false);
					extResult.setException(PbException.newInstance(message, e));
				}

				setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl ()
			{
				if (intResult != null)
					intResult.addEndSignalable(isTask.asSignalable());

				// Releasing before completion fails the caller's future with an abort exception,
				// so the caller is not left waiting on it.
				if (!extResult.isEnd())
					extResult.setException(PbException.newInstance("Setting credentials aborted."));

				return (true);
			}
		}
	}
}
