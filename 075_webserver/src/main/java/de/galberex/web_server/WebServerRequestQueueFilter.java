package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbConstFutureResultNoThrow;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectMap;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * A FilterActor for Request queues.
 */
public abstract class WebServerRequestQueueFilter extends PbRcBaseObject implements WebServerRequestQueueRegistrar
{
	/**
	 * The internal filter.
	 */
	protected final Imp imp;
	
	//
	
	/**
	 * Constructor.
	 * @param sort the sort object. This defines the concrete class.
	 * @param imp the internal filter.
	 */
	protected WebServerRequestQueueFilter(PbRcObjectSort sort, Imp imp)
	{
		super(sort);
		
		// The filter holds its own reference to imp and drops it in onRelease.
		this.imp = PbRcReferences.retain(imp);
		
		// Starting binds the task closure to imp, so imp must be fully built before this call.
		this.imp.start();
	}
	
	/**
	 * Thread-safe
	 */
	@Override
	public final void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		// Every public call checks release under the monitor, so a call after release fails
		// instead of reaching a released imp.
		synchronized (isMonitor)
		{
			checkReleased();
			
			imp.completeAnchor(anchorFactory);
		}
	}
	
	/**
	 * Thread-safe
	 */
	@Override
	public final PbFutureResultNoThrow<PbVoid> addRequestQueue(
		String pathSpec,
		ImmutableSet<WebServerHttpMethod> supportedMethods,
		PbOptional<WebServerRequestDomainSet> requestDomains,
		PbOptional<PbIdentifierSet> connectorIdentifiers,
		WebServerConnectionQueue queue,
		PbIntUnsigned receiveBufferSize
	)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return imp.addRequestQueue(
				pathSpec,
				supportedMethods,
				requestDomains,
				connectorIdentifiers,
				queue,
				receiveBufferSize
			);
		}
	}
	
	/**
	 * Thread-safe
	 */
	@Override
	public final PbFutureResultNoThrow<PbVoid> removeRequestQueue(String pathSpec)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return imp.removeRequestQueue(pathSpec);
		}
	}
	
	@Override
	protected final void onRelease()
	{
		// The task is halted before the reference is dropped, so no task run starts against a
		// released imp; halt asserts it has not been halted already.
		imp.halt();
		PbRcReferences.cleanup(imp);
	}
	
	//
	
	/**
	 * Connection queue entry of outer queue and inner queue.
	 */
	private static final class QueuesEntry extends PbRcBaseObject
	{
		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
			WebServerModule.INSTANCE,
			QueuesEntry.class
		);
		
		/**
		 * Each entry owns a fresh input queue, which is registered at the upstream registrar in
		 * place of the caller's queue.
		 */
		private final WebServerConnectionQueue fixInputQueue = WebServerConnectionQueue.newInstance(); // Not configurable.
		private final WebServerConnectionQueue fixOutputQueue; // Configurable.
		
		public QueuesEntry(WebServerConnectionQueue outputQueue)
		{
			super(SORT);
			
			PbArguments.checkNotNull(outputQueue, "outputQueue");
			
			fixOutputQueue = PbRcReferences.retain(outputQueue);
		}
		
		public final WebServerConnectionQueue inputQueue()
		{
			return fixInputQueue;
		}
		
		public final WebServerConnectionQueue outputQueue()
		{
			return fixOutputQueue;
		}
		
		@Override
		protected void onRelease()
		{
			PbRcReferences.cleanup(fixInputQueue);
			// Both queues are released together with the entry.
			PbRcReferences.cleanup(fixOutputQueue);
		}
	}
	
	//
	
	/**
	 * Abstract base class for the filter.
	 * <br>
	 * Derive from this for implementing a specific filter function.<br>
	 * For every added Request queue an instance of QueuesEntry is created and held
	 * in a map. It holds an <b>input queue</b>, which is registered at the given
	 * WebServerRequestQueueRegistrar, and the <b>output queue</b> given to
	 * addRequestQueue(..).
	 * The pass(..) function defines whether a request is forwarded from the
	 * <b>input queue</b> to the <b>output queue</b> or discarded.
	 */
	protected abstract static class Imp extends PbRcBaseObject
	{
		protected final TraceStream isTrs;
		
		private final Task isTask = Task.newInstance(new TaskFunc());
		
		private final WebServerRequestQueueRegistrar fixRegistrar;
		
		private final PbRcObjectMap.Builder<String, QueuesEntry> intQueues
			= PbRcObjectMap.Builder.newInstance();
		
		//
		
		protected Imp(
			PbRcObjectSort sort,
			Class<?> clazz,
			WebServerRequestQueueRegistrar registrar,
			PbOptional<TraceAnchorFactory> anchorFactory
		)
		{
			super(sort);
			
			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			// Trace
			isTrs = Trace.newStream(clazz);
			
			if (anchorFactory.isPresent())
				anchorFactory.get().createAndComplete(isTrs);
			
			// Registrar
			fixRegistrar = PbRcReferences.retain(registrar);
			// The registrar's trace is anchored below this filter's stream.
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
		}
		
		public final void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public PbFutureResultNoThrow<PbVoid> addRequestQueue(
			String pathSpec,
			ImmutableSet<WebServerHttpMethod> supportedMethods,
			PbOptional<WebServerRequestDomainSet> requestDomains,
			PbOptional<PbIdentifierSet> connectorIdentifiers,
			WebServerConnectionQueue queue,
			PbIntUnsigned receiveBufferSize
		)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				// The entry starts with one reference; the map takes its own on put, and the
				// finally block drops the local one, also when registration throws.
				final QueuesEntry entry = new QueuesEntry(queue);
				
				try
				{
					final PbFutureResultNoThrow<PbVoid> result = fixRegistrar.addRequestQueue(
						pathSpec,
						supportedMethods,
						requestDomains,
						connectorIdentifiers,
						entry.inputQueue(),
						receiveBufferSize
					);
					
					// The entry enters the map only after registration returned; if registration
					// throws, nothing is stored.
					intQueues.put(pathSpec, entry);
					
					// The task is woken whenever the new input queue has something to poll.
					entry.inputQueue().addCanPollAlertable(isTask.asAlertable());
					
					return result;
				}
				finally
				{
					PbRcReferences.cleanup(entry);
				}
			}
		}
		
		public PbFutureResultNoThrow<PbVoid> removeRequestQueue(String pathSpec)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				// Removing an unknown path spec completes at once and does not call the registrar.
				final PbOptional<QueuesEntry> entry = intQueues.removeAndGet(pathSpec);
				
				try
				{
					if (!entry.isPresent())
						return PbConstFutureResultNoThrow.newInstance(PbVoid.getInstance());
					
					// The alertable is detached before deregistration so the task is no longer
					// woken for this queue.
					entry.get().inputQueue().removeCanPollAlertable(isTask.asAlertable());
					
					return fixRegistrar.removeRequestQueue(pathSpec);
				}
				finally
				{
					PbRcReferences.cleanup(entry);
				}
			}
		}
		
		public final void halt()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				PbAsserts.assertFalse(isTask.isHalted(), "isTask.isHalted()");
				
				isTask.halt();
				
				isTrs.append(getClass(), "halt", "Halt.");
			}
		}
		
		/**
		 * Tests whether the given connection is forwarded to the output queue.
		 * @param currIn the connection to test.
		 * @return true if the connection is forwarded.
		 */
		protected abstract boolean pass(WebServerConnection currIn);
		
		protected void onReleaseImpl()
		{
		}
		
		@Override
		protected final void onRelease()
		{
			synchronized (isMonitor)
			{
				isTrs.append(getClass(), "onRelease", "Release");
				
				// The trace stream is released first, so onReleaseImpl must not write to isTrs.
				PbRcReferences.cleanup(isTrs);
				
				onReleaseImpl();
				
				// Alertables are detached from every input queue before the map and its entries
				// are released.
				for (QueuesEntry entry : intQueues.values())
				{
					entry.inputQueue().removeCanPollAlertable(isTask.asAlertable());
				}
				
				PbRcReferences.cleanup(fixRegistrar);
				PbRcReferences.cleanup(intQueues);
			}
		}
		
		//
		
		protected final void start()
		{
			isTask.setClosure(this);
		}
		
		//
		
		/**
		 * The task function of the filter.
		 */
		private final class TaskFunc implements Task.TaskFunction
		{
			/**
			 * Run function of the filter task.
			 * Forwards all requests passing the pass(..) function to the <b>output queue</b>.
			 * Requests NOT passing are discarded.
			 */
			public void run(Task task)
			{
				// One run drains every input queue completely while holding the monitor, so no
				// queue can be added or removed during a pass.
				synchronized (isMonitor)
				{
					checkReleased();
					
					for (QueuesEntry entry : intQueues.values())
					{
						// The alertable is registered again on every run so each queue keeps
						// waking the task.
						entry.inputQueue().addCanPollAlertable(isTask.asAlertable());
						
						while (true)
						{
							final PbOptional<WebServerConnection> connection =
								entry.inputQueue().poll();
							
							try
							{
								if (!connection.isPresent())
									break;
								
								// A rejected connection is only released in the finally block and
								// gets no response status here.
								if (!pass(connection.get()))
									continue;
								
								if (!entry.outputQueue().offer(connection.get()))
								{
									isTrs.appendFmt(getClass(), "run",
										"Output queue is full. Sending \"Service unavailable\". "
										+ "URI: %s",
										connection.get().getUri()
									);
									
									// 503 Service Unavailable when the output queue refuses the
									// connection.
									connection.get().setResponseStatus(503);
								}
							}
							finally
							{
								PbRcReferences.cleanup(connection);
							}
						}
					}
				}
			}
		}
	}
}
