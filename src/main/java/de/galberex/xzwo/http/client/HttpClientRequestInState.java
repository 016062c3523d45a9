/*
 * Lists the states a client request can be in, each constant pairing a string name, returned by
 * toString, with a numeric id. fromString maps a plain or optional name back to a constant through
 * PbIdEnums, matching against values().
 */
package de.galberex.xzwo.http.client;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpClientRequestInState implements PbIdEnum {

	NULL("HTTP_CLIENT_REQUEST_IN_STATE_NULL", 0),

	CONNECTED("HTTP_CLIENT_REQUEST_IN_STATE_CONNECTED", 1),

	DNS_FAILED("HTTP_CLIENT_REQUEST_IN_STATE_DNS_FAILED", 2),

	TCP_CHANNEL_FAILED("HTTP_CLIENT_REQUEST_IN_STATE_TCP_CHANNEL_FAILED", 3),

	TLS_CHANNEL_FAILED("HTTP_CLIENT_REQUEST_IN_STATE_TLS_CHANNEL_FAILED", 4);

	private final String name;
	/**
	 * Ids run from 0 to 4 in declaration order, with NULL at 0.
	 */
	private final long id;

	private HttpClientRequestInState(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<HttpClientRequestInState> fromString(final String name) {
		return PbIdEnums.fromString(name, values());
	}

	public static PbOptional<HttpClientRequestInState> fromString(final PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}

}
