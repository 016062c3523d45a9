package de.galberex.http.ws;

import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIntPositive;

/**
 * Concurrent queue for receiving the {@link HttpWsMessage}s.
 * 
 *
 */
public final class HttpWsMessageQueue extends PbConcurrentQueue<HttpWsMessage> {

	/**
	 * Creates a new instance with no specified queue capacity.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsMessageQueue newInstance() {

		// Without a given capacity the queue is bounded only by the largest positive int.
		return new HttpWsMessageQueue(PbIntPositive.MAX_VALUE);
	}

	/**
	 * Creates a new instance with the specified queue capacity.
	 * 
	 * @param maxSize The maximum number of {@link HttpWsMessage}s to hold in the queue at once.
	 * 
	 * @return The new instance.
	 */
	public static HttpWsMessageQueue newInstance(final PbIntPositive maxSize) {

		// The capacity is passed on unchecked; PbIntPositive keeps it above zero.
		return new HttpWsMessageQueue(maxSize);
	}

	/**
	 * Creates a new instance with specified queue capacity.
	 * 
	 * @param maxSize The maximum number of {@link HttpWsMessage}s to hold in the queue at once.
	 */
	private HttpWsMessageQueue(final PbIntPositive maxSize) {

		super(maxSize);
	}

}
