/*
 * Provides a concurrent queue of authentication update events whose two factories differ only in
 * the size limit they hand to the reference-counted queue base class.
 */
package de.galberex.anfe.web_application_server;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Concurrent queue of authentication update events, sized by a maximum increment.
 */
public final class WebApplicationServerAuthenticationUpdatedEventQueue
		extends ReferenceCountedObjectConcurrentQueue<WebApplicationServerAuthenticationUpdatedEvent> {
	/**
	 * Sort tag registering this queue type under the module; it is distinct from the event's own
	 * sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, WebApplicationServerAuthenticationUpdatedEventQueue.class);

	/**
	 * Without an explicit limit the queue is bounded only by Increment.MAX_VALUE.
	 */
	public static WebApplicationServerAuthenticationUpdatedEventQueue newInstance() {
		return new WebApplicationServerAuthenticationUpdatedEventQueue(PbIntPositive.MAX_VALUE);
	}

	public static WebApplicationServerAuthenticationUpdatedEventQueue newInstance(PbIntPositive maxSize) {
		return new WebApplicationServerAuthenticationUpdatedEventQueue(maxSize);
	}

	/**
	 * Private, so the two factories are the only way to create a queue; maxSize is passed
	 * unchanged to the base class, which enforces it.
	 */
	private WebApplicationServerAuthenticationUpdatedEventQueue(PbIntPositive maxSize) {
		super(SORT, maxSize);
	}
}
