package de.galberex.http.ws;

import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIntPositive;

/**
 * Concurrent queue for receiving the events.
 * 
 *
 */
public final class HttpWsEventQueue extends PbConcurrentQueue<HttpWsEvent> {

	/**
	 * Creates a new instance with no specified queue capacity.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsEventQueue newInstance() {

		// Without a given capacity the queue is bounded only by the largest positive int.
		return new HttpWsEventQueue(PbIntPositive.MAX_VALUE);
	}

	/**
	 * Creates a new instance with the specified queue capacity.
	 * 
	 * @param maxSize The maximum number of {@link HttpWsEvent}s to hold in the queue at once.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsEventQueue newInstance(final PbIntPositive maxSize) {

		// The capacity is passed on unchecked; PbIntPositive is what keeps it above zero.
		return new HttpWsEventQueue(maxSize);
	}

	/**
	 * Creates a new instance with specified queue capacity.
	 * 
	 * @param maxSize The maximum number of {@link HttpWsEvent}s to hold in the queue at once.
	 */
	private HttpWsEventQueue(final PbIntPositive maxSize) {

		super(maxSize);
	}

}
