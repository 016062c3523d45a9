/*
 * Registers the HTTP client exception types with the runtime module lifecycle. Startup calls each
 * type's Friend.startup, and shutdown calls the matching Friend.shutdown, both in the same fixed
 * order.
 */
package de.galberex.http;

import de.galberex.http.client.HttpClientInvalidStatusCodeException;
import de.galberex.http.client.HttpClientMissingHeaderException;
import de.galberex.http.client.HttpClientProtocolException;
import de.galberex.http.client.MaximumBufferSizeExceededException;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class HttpModule extends PbRuntimeModule {
	/**
	 * Single shared module instance; the private constructor keeps it the only one.
	 */
	public static final HttpModule INSTANCE = new HttpModule();

	private HttpModule() {
	}

	@Override
	protected boolean startupImpl() {
		HttpClientInvalidStatusCodeException.Friend.startup();
		HttpClientMissingHeaderException.Friend.startup();
		HttpClientProtocolException.Friend.startup();
		MaximumBufferSizeExceededException.Friend.startup();

		return true;
	}

	@Override
	protected void shutdownImpl() {
		HttpClientInvalidStatusCodeException.Friend.shutdown();
		HttpClientMissingHeaderException.Friend.shutdown();
		HttpClientProtocolException.Friend.shutdown();
		MaximumBufferSizeExceededException.Friend.shutdown();
	}
}
