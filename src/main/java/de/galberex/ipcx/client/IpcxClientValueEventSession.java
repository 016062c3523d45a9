package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxChannel;
import de.galberex.ipcx.IpcxEventQueue;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Represents an event channel which provides a series of <tt>VALUE</tt> objects for some server task at the different points of
 * its lifetime.
 *<p>
 * Adds an internal {@link IpcxEventQueue} to the given {@link IpcxChannel}, calls the register function on the server and
 * makes the received <tt>VALUE</tt> objects available via the public {@link #getValue()} method.
 *<p>
 * On receipt of a halt request the event queue will be deregistered at the server by calling the deregister function.
 *<p>
 * On error
 * <ul>
 * <li>halts immediately and
 * <li>returns exceptional {@link PbExpected} objects when requested in {@link #getValue()} method.
 * </ul>
 *
 * @param <VALUE> Type of the event object.
 */
public abstract class IpcxClientValueEventSession<VALUE extends PbToStoreConvertible> extends AsyncHaltTaskTemplate {
	
	/**
	 * imp must be an Imp of the same VALUE; imp() casts it back without a check.
	 */
	protected IpcxClientValueEventSession(ReferenceCountedObjectSort sort, Imp<VALUE> imp) {
		super(sort, imp);
	}
	
	/**
	 * Returns the current event object.
	 *
	 * @throws PbRcReleasedException if
	 * <ul>
	 * <li>{@link #onRelease()} was called.
	 * </ul>
	 */
	public final PbExpected<VALUE> getValue() {
		
		// Reads through the facade under its own monitor, then Imp takes its own monitor as well.
		synchronized (isMonitor) {
			checkReleased();
			return imp().getValue();
		}
	}
	
	/**
	 * Adds an {@link PbSignalable} which will be called if a new <tt>VALUE</tt> object was received.
	 * 
	 * @param signalable Can be <tt>null</tt>, most likely an {@link PbAlertable}.
	 *
	 * @throws PbRcReleasedException if
	 * <ul>
	 * <li>{@link #onRelease()} was called.
	 * </ul>
	 */
	public final void addValueUpdatedSignalable(Signalable signalable) {
		
		synchronized (isMonitor) {
			checkReleased();
			imp().addValueUpdatedSignalable(signalable);
		}
	}
	
	/**
	 * Removes an {@link PbSignalable} from the signalable list. The list will not be changed if
	 * <ul>
	 * <li>the given <tt>signalable</tt> is not element of the list.
	 * </ul>
	 * 
	 * @param signalable Can be <tt>null</tt>.
	 *
	 * @throws PbRcReleasedException if
	 * <ul>
	 * <li>{@link #onRelease()} was called.
	 * </ul>
	 */
	public final void removeValueUpdatedSignalable(Signalable signalable) {
		
		synchronized (isMonitor) {
			checkReleased();
			imp().removeValueUpdatedSignalable(signalable);
		}
	}
	
	/**
	 * Getter.
	 *
	 * @throws PbRcReleasedException if
	 * <ul>
	 * <li>{@link #onRelease()} was called.
	 * </ul>
	 * 
	 * @see #addEndSignalable(PbSignalable)
	 */
	public final boolean isEnd() {
		
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}
	
	
	/**
	 * Adds an {@link PbSignalable} which will be called at the end, i.e. if the session is halt.
	 * 
	 * @param signalable Can be <tt>null</tt>, most likely an {@link PbAlertable}.
	 *
	 * @throws PbRcReleasedException if
	 * <ul>
	 * <li>{@link #onRelease()} was called.
	 * </ul>
	 */
	public final void addEndSignalable(Signalable signalable) {
		
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}
	
	/**
	 * Removes an {@link PbSignalable} from the signalable list. The list will not be changed if
	 * <ul>
	 * <li>the given <tt>signalable</tt> is not element of the list.
	 * </ul>
	 * 
	 * @param signalable Can be <tt>null</tt>.
	 *
	 * @throws PbRcReleasedException if
	 * <ul>
	 * <li>{@link #onRelease()} was called.
	 * </ul>
	 */
	public final void removeEndSignalable(Signalable signalable) {
		
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}
	
	/**
	 * Unchecked; this holds only because the constructor takes an Imp<VALUE>.
	 */
	@SuppressWarnings("unchecked")
	private Imp<VALUE> imp() {
		return (Imp<VALUE>) imp;
	}
	
	/**
	 * Implementation class.
	 */
	protected static abstract class Imp<VALUE extends PbToStoreConvertible> extends AsyncHaltTaskTemplate.Imp {
		
		/**
		 * Fix module internal session store address for field {@code eventChannelIdentifier}.
		 */
		private static final PbStoreAddress EVENT_CHANNEL_IDENTIFIER_STORE_ADDRESS = PbStoreAddress.newInstance("eventChannelIdentifier");
		
		//
		// Internal and immutable part.
		//
		
		/**
		 * The event channel.
		 */
		private final IpcxChannel fixChannel;
		
		/**
		 * The register request is sent once per session, on the first runImpl call.
		 */
		private final IpcxFunction fixRegisterFunction;
		
		private final IpcxVersion fixRegisterFunctionVersion;
		
		private final PbStore fixRegisterParams;
		
		private final IpcxFunction fixDeregisterFunction;
		
		private final IpcxVersion fixDeregisterFunctionVersion;
		
		private final PbStore fixDeregisterParams;
		
		private final PbRestoreThrowableFactory<VALUE> fixValueRestoreFactory;
		
		/**
		 * The events queue identifier.
		 */
		private final PbIdentifier fixEventChannelIdentifier = PbIdentifier.newRandomInstance();
		
		//
		// Internal and mutable part.
		//
		
		private boolean intRegistered;
		
		/**
		 * Null until the register request is sent; after that it marks the registration as in
		 * progress or done.
		 */
		private PbFutureResult<PbStore, PbException> registerResult;
		
		/**
		 * Null until halting begins, so the deregister request is sent at most once.
		 */
		private PbFutureResult<PbStore, PbException> deregisterResult;
		
		private final IpcxEventQueue intQueue = IpcxEventQueue.newInstance();
		
		//
		// External and mutable part.
		//
		
		private PbFieldVar<PbExpected<VALUE>> extValue = PbFieldVar.newInstance();
		
		/**
		 * Not final: it is replaced after each firing, so signalables added earlier are notified
		 * once and new registrations start on a fresh signal.
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();
		
		private final Signal extEndSignal = Signal.newInstance();
		
		
		/**
		 * The raw Class cast passes implSortClass to a super constructor whose parameter type is
		 * narrower.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		protected Imp(ReferenceCountedObjectSort sort, Class<?> implSortClass, IpcxChannel channel, IpcxFunction registerFunction,
				IpcxVersion registerFunctionVersion, PbStore registerParams, IpcxFunction deregisterFunction,
				IpcxVersion deregisterFunctionVersion, PbStore deregisterParams, PbRestoreThrowableFactory<VALUE> valueRestoreFactory,
				TraceAnchorFactory implTrsAnchorFactory) {
			
			super(sort, (Class) implSortClass, implTrsAnchorFactory);
			
			PbArguments.checkNotNull(channel, "channel");
			PbArguments.checkNotNull(registerFunction, "registerFunction");
			PbArguments.checkNotNull(registerFunctionVersion, "registerFunctionVersion");
			PbArguments.checkNotNull(registerParams, "registerParams");
			PbArguments.checkNotNull(deregisterFunction, "deregisterFunction");
			PbArguments.checkNotNull(deregisterFunctionVersion, "deregisterFunctionVersion");
			PbArguments.checkNotNull(deregisterParams, "deregisterParams");
			PbArguments.checkNotNull(valueRestoreFactory, "valueRestoreFactory");
			
			
			// The channel is retained here and released in onReleaseImpl. The other arguments are
			// stored as they are.
			fixChannel = References.retain(channel);
			fixRegisterFunction = registerFunction;
			fixRegisterFunctionVersion = registerFunctionVersion;
			fixRegisterParams = registerParams;
			fixDeregisterFunction = deregisterFunction;
			fixDeregisterFunctionVersion = deregisterFunctionVersion;
			fixDeregisterParams = deregisterParams;
			fixValueRestoreFactory = valueRestoreFactory;
		}
		
		//	Implementation of the de.galberex.ipcx.client.IpcxClientValueEventSession methods
		
		public final PbExpected<VALUE> getValue() {
			
			synchronized (isMonitor) {
				checkReleased();
				return extValue.getValue();
			}
		}
		
		public final void addValueUpdatedSignalable(Signalable signalable) {
			
			synchronized (isMonitor) {
				checkReleased();
				extValueUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public final void removeValueUpdatedSignalable(Signalable signalable) {
			
			synchronized (isMonitor) {
				checkReleased();
				extValueUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public final boolean isEnd() {
			
			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}
		
		public final void addEndSignalable(Signalable signalable) {
			
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}
		
		public final void removeEndSignalable(Signalable signalable) {
			
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}
		
		//	Overrides de.galberex.task.AsyncHaltTaskTemplate.Imp
		
		@Override
		protected final void startImpl() {
			
			// The identifier goes into the trace before the queue is added, so all later trace
			// output for this session can be correlated.
			isTrs.setProperty("eventChannelIdentifier", fixEventChannelIdentifier);
			
			
			// Register event queue at channel
			
			fixChannel.addEventQueue(fixEventChannelIdentifier, intQueue);
			
			// Runs the first step right away, and that step sends the register request.
			runImpl();
		}
		
		@Override
		protected final void onReleaseImpl() {
			
			// Deregister event queue at channel
			
			intQueue.addCanPollAlertable(isTask.asAlertable());
			
			// The queue is removed before the channel reference is dropped, because the removal
			// still needs the channel.
			fixChannel.removeEventQueue(fixEventChannelIdentifier, intQueue);
			References.cleanup(fixChannel);
		}
		
		//	Overrides de.galberex.task.AsyncHaltTaskTemplate.Imp
		
		@Override
		protected final void runImpl() {
			final String trsMethod = "runImpl";
			
			try {
				VALUE eventValue = null;
				
				if (!intRegistered) {
					if (registerResult == null) {
						PbStore.Builder params = fixRegisterParams.newBuilder();
						// The event channel identifier is added by this class; a caller value at
						// the same address is rejected rather than silently replaced.
						if (params.hasAddress(EVENT_CHANNEL_IDENTIFIER_STORE_ADDRESS)) {
							throw PbException.newInstanceFmt("Registration parameters must not override the \"%s\" store address.",
									EVENT_CHANNEL_IDENTIFIER_STORE_ADDRESS);
						}
						params.setValue(EVENT_CHANNEL_IDENTIFIER_STORE_ADDRESS, fixEventChannelIdentifier.toString());
						
						PbStore payload = PbStore.getEmptyInstance();
						registerResult = fixChannel.sendRequest(fixRegisterFunction, fixRegisterFunctionVersion, params.build(), payload);
						// Wakes this task when the register reply ends, which is what re-enters
						// runImpl.
						registerResult.addEndSignalable(isTask.asSignalable());
						
						// Until registration completes, getValue reports an in-progress exception
						// rather than an empty value.
						extValue.update(PbExpected.ofException(PbException.newInstance("Registering event queue in progress")));
					}
					// Returns and waits for the end signal; runImpl runs again later.
					if (!registerResult.isEnd()) {
						return;
					}
					
					try {
						// The register reply itself holds the initial VALUE.
						eventValue = fixValueRestoreFactory.restore(registerResult.get(), PbRestoreOptions.getDefaultInstance());
					}
					catch (PbException e) {
						throw PbException.newInstance("Registering event queue failed.", e);
					}
					finally {
						// Set in finally, so a failed registration is never retried; the exception
						// ends the session through the catch below.
						intRegistered = true;
					}
					// Forces the update step below to publish the initial value even if no events
					// are queued.
					extValue.obsolete();
				}
				
				
				// Running state
				
				if (!extHalt) {
					// Drains every queued event. Only the last restored value is kept, so
					// intermediate events are collapsed into one update.
					for (PbOptional<PbStore> poll = intQueue.poll(); poll.isPresent(); poll = intQueue.poll()) {
						eventValue = fixValueRestoreFactory.restore(poll.get(), PbRestoreOptions.getDefaultInstance());
						extValue.obsolete();
					}
					// Re-arms the wake-up after draining. A poll alertable is evidently one-shot
					// here.
					intQueue.addCanPollAlertable(isTask.asAlertable());
					
					if (extValue.updateNeeded()) {
						// Starts from the current value so that, when no new event came, update
						// can still act on the obsolete value that is already stored.
						PbExpected<VALUE> newValue = extValue.getValue();
						if (eventValue != null) {
							newValue = PbExpected.of(eventValue);
						}
						
						if (extValue.update(newValue)) {
							// The signal is fired and then replaced, so each listener is notified
							// once per update.
							extValueUpdatedSignal.setAsserted();
							extValueUpdatedSignal = Signal.newInstance();
							return;
						}
					}
					return;
				}
				
				
				// Halting state
				
				if (deregisterResult == null) {
					// Deregistration uses the same identifier and the same override rule as
					// registration.
					PbStore.Builder params = fixDeregisterParams.newBuilder();
					if (params.hasAddress(EVENT_CHANNEL_IDENTIFIER_STORE_ADDRESS)) {
						throw PbException.newInstanceFmt("Deregistration parameters must not override the \"%s\" store address.",
								EVENT_CHANNEL_IDENTIFIER_STORE_ADDRESS);
					}
					params.setValue(EVENT_CHANNEL_IDENTIFIER_STORE_ADDRESS, fixEventChannelIdentifier.toString());
					
					PbStore payload = PbStore.getEmptyInstance();
					deregisterResult = fixChannel.sendRequest(fixDeregisterFunction, fixDeregisterFunctionVersion, params.build(),
							payload);
					deregisterResult.addEndSignalable(isTask.asSignalable());
				}
				
				// End state
				
				if (!deregisterResult.isEnd()) {
					return;
				}
				
				try {
					// Called only to raise the failure, if there was one; the reply content is
					// ignored.
					deregisterResult.get();
				}
				catch (PbException e) {
					throw PbException.newInstance("Deregistering event queue failed.", e);
				}
				
				/*
				 * Normal end of session:
				 */
			}
			catch (PbException e) {
				// Any failure in any state ends here. The error becomes the value, and the session
				// then halts.
				isTrs.setNotable();
				isTrs.appendException(getClass(), trsMethod, e);
				
				if (extValue.update(PbExpected.ofException(e))) {
					extValueUpdatedSignal.setAsserted();
					extValueUpdatedSignal = Signal.newInstance();
				}
			}
			
			// Reached on normal end and on error alike, so isEnd becomes true in both cases.
			extEndSignal.setAsserted();
			
			haltTask();
		}
		
		
		
	}
}
