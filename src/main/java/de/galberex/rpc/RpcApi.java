package de.galberex.rpc;

import de.galberex.web_server.WebServerRequestDomain;

/**
 * Utilities for the RPC web service.
 */
public final class RpcApi
	{
	/**
	 * The {@link WebServerRequestDomain} for requests of the RPC API.
	 */
	public static final WebServerRequestDomain WEB_SERVER_REQUEST_DOMAIN = WebServerRequestDomain.newInstance("RPC_RPC_API");

	/**
	 * Private constructor to avoid instantiation.
	 */
	private RpcApi() {}
	}
