/*
 * Routes incoming RpcRequests to a request queue registered for each RpcFunction. addFunction
 * wraps the queue and timeout in a reference-counted FunctionData and puts it into a map keyed by
 * function, and removeFunction deletes the entry. transferRequest looks up the request's function
 * and offers the request to that queue. Map access happens under the instance monitor after
 * checkReleased. Release writes a trace entry, then frees the map and the trace stream.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcModule;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class RpcFunctionDispatcher
extends BaseReferenceCountedObject
implements RpcFunctionRegistrar
{

	// Anker

	private final TraceStream   isTrs;


	// $Sort$

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.
			newInstance(RpcModule.INSTANCE, RpcFunctionDispatcher.class);


	// $Create$

	public static RpcFunctionDispatcher newInstance()
	{
		// With an empty factory the trace stream is created but not anchored; completeAnchor can
		// anchor it later.
		return newInstance(PbOptional.<TraceAnchorFactory>empty());
	}

	public static RpcFunctionDispatcher newInstance(TraceAnchorFactory anchorFactory)
	{
		return newInstance(PbOptional.of(anchorFactory));
	}

	public static RpcFunctionDispatcher newInstance(PbOptional<TraceAnchorFactory>
			anchorFactory)
	{
		return new RpcFunctionDispatcher(anchorFactory);
	}


	// $Anchor$

	@Override public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		// Prüfe Parameter

		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// The argument is checked before the lock is taken, so a null factory fails even on a
		// released dispatcher.
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Setze Anker

			anchorFactory.createAndComplete(this.isTrs);
		}
	}


	// intQueues

	private final ReferenceCountedObjectMap.Builder<RpcFunction, FunctionData> intQueues;


	private RpcFunctionDispatcher(PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);

		// Prüfe Parameter

		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Erzeuge Trace-Stream

		this.isTrs = Trace.newStream(RpcFunctionDispatcher.class);

		// A factory that is present anchors the new stream right away, during construction.
		if(anchorFactory.isPresent()) anchorFactory.get().createAndComplete(this.isTrs);

		// Deklariere Steuerfelder

		this.intQueues = ReferenceCountedObjectMap.Builder.newInstance();
	}

	// Funktion Methoden

	@Override
	public void addFunction(RpcFunction function, RpcRequestQueue queue)
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Füge Funktion hinzu

			final FunctionData functionData = new FunctionData(queue, PbDefaultable.<PbDuration>
					getDefault());

			// The finally block drops the reference the dispatcher took when creating the entry,
			// even if put throws, so from then on the entry lives only through the map.
			try
			{
				this.intQueues.put(function, functionData);
			}

			finally
			{
				// Gib Referenzen frei

				References.cleanup(functionData);
			}
		}
	}

	/**
	 * A null queue or timeout is rejected by the FunctionData constructor before anything reaches
	 * the map.
	 */
	@Override
	public void addFunction(RpcFunction function, RpcRequestQueue queue,
			PbDefaultable<PbDuration> timeout)
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Füge Funktion hinzu

			final FunctionData functionData = new FunctionData(queue, timeout);

			try
			{
				this.intQueues.put(function, functionData);
			}

			finally
			{
				// Gib Referenzen frei

				References.cleanup(functionData);
			}
		}
	}

	/**
	 * Takes the function's entry out of the map; requests for it that arrive later are no longer
	 * routed.
	 */
	@Override
	public void removeFunction(RpcFunction function)
	{
		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Entferne Funktion

			this.intQueues.remove(function);
		}
	}


	// transferRequest

	public void transferRequest(RpcRequest request)
	{
		// Prüfe Parameter

		PbArguments.checkNotNull(request, "request");

		synchronized(this.isMonitor)
		{
			// Prüfe Freigabe

			this.checkReleased();

			// Finde Puffer zur Funktion

			// ACHTUNG- Optionale Rückgabewerte speichern

			final PbOptional<FunctionData> functionData = this.intQueues.get(
					request.getFunction());

			// If no queue is registered for the function, this method neither offers nor completes
			// the request.
			try
			{
				// Prüfe Ergebnis

				if(functionData.isPresent())
				{
					// Nachricht sofort annehmen

					if(functionData.get().queue().offer(request) == false)
					{
						// A full or refusing queue ends the request at once with service
						// unavailable instead of leaving it pending.
						request.completeWithServiceUnavailable();
					}
				}
			}

			finally
			{
				// Gib Referenzen frei

				References.cleanup(functionData);
			}
		}
	}


	// onRelease

	@Override protected void onRelease()
	{
		// Prüfe Synchronisation

		synchronized(this.isMonitor)
		{
			// Schreibe Anker

			this.isTrs.append(
					this.getClass(), "onRelease",
					"Release");

			// Gib Referenzen frei

			References.cleanup(this.intQueues);

			// Gib Anker frei

			References.cleanup(this.isTrs);
		}
	}



	/**
	 * Map value holding a retained request queue and the timeout given at registration.
	 */
	private static final class FunctionData
	extends BaseReferenceCountedObject
	{


		// $Sort$

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.
				newInstance(RpcModule.INSTANCE, FunctionData.class);


		// $Create$

		public FunctionData(RpcRequestQueue queue, PbDefaultable<PbDuration> timeout)
		{
			super(SORT);

			// Prüfe Parameter

			PbArguments.checkNotNull(queue, "queue");
			PbArguments.checkNotNull(timeout, "timeout");

			// Übernehme Parameter

			this.fixQueue   = References.retain(queue);
			// The timeout is kept as a plain value; only the queue is reference-counted and
			// released in onRelease.
			this.fixTimeout = timeout;
		}


		// queue

		private final RpcRequestQueue fixQueue;


		// INVARIANTE: KEIN null

		public RpcRequestQueue queue()
		{
			// Returns the queue without retaining it. transferRequest relies on this and uses it
			// only while it still holds the FunctionData reference from the map lookup.
			synchronized(this.isMonitor)
			{
				// Prüfe Freigabe

				this.checkReleased();

				// Liefere Ergebnis

				return this.fixQueue;
			}
		}

		/**
		 * Retains the queue for the caller, who must release it.
		 */
		public RpcRequestQueue getQueue()
		{
			synchronized(this.isMonitor)
			{
				// Prüfe Freigabe

				this.checkReleased();

				// Liefere Ergebnis

				return References.retain(this.fixQueue);
			}
		}


		// timeout

		private final PbDefaultable<PbDuration> fixTimeout;


		// INVARIANTE: KEIN null

		public PbDefaultable<PbDuration> getTimeout()
		{
			synchronized(this.isMonitor)
			{
				// Prüfe Freigabe

				this.checkReleased();

				// Liefere Ergebnis

				return this.fixTimeout;
			}
		}


		// $Release$

		@Override protected void onRelease()
		{
			// Gib Referenzen frei

			References.cleanup(this.fixQueue);
		}
	}
}
