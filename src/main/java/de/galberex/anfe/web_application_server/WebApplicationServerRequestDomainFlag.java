/*
 * Names the groups of web server request domains a connector can be set to serve, each flag
 * holding a fixed domain set built once when the enum is initialized. The flags parse from
 * strings, map to single bits for a numeric flag-set form, and normalize into immutable enum sets.
 */
package de.galberex.anfe.web_application_server;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.acme.AcmeApi;
import de.galberex.anfe.rest.RestApi;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.base.Enums;
import de.galberex.ipcx_ws.server.IpcxWsServerChannelServer;
import de.galberex.pb.PbOptional;
import de.galberex.rpc.RpcApi;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public enum WebApplicationServerRequestDomainFlag implements PbIdEnum {

	GUI("GUI",
			WebApplication.WEB_SERVER_REQUEST_DOMAIN,
			RpcApi.WEB_SERVER_REQUEST_DOMAIN),

	REST_API("REST_API",
			RestApi.WEB_SERVER_REQUEST_DOMAIN,
			IpcxWsServerChannelServer.REQUEST_DOMAIN),

	ACME("ACME", AcmeApi.WEB_SERVER_REQUEST_DOMAIN);

	private final String name;
	private final WebServerRequestDomainSet requestDomains;

	private WebApplicationServerRequestDomainFlag(String name, WebServerRequestDomain... requestDomains) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(requestDomains, "requestDomains");

		this.name = name;
		// The varargs become a request domain set here, so ACME holds one domain and the other two
		// flags hold two each.
		this.requestDomains = WebServerRequestDomainSet.newInstance(requestDomains);
	}

	public WebServerRequestDomainSet getRequestDomains() {
		return requestDomains;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * One bit for each flag, in declaration order (GUI 1, REST_API 2, ACME 4), for the numeric
	 * form of a flag set.
	 */
	@Override
	public long id() {
		return 1L << ordinal();
	}

	public static PbOptional<WebApplicationServerRequestDomainFlag> fromString(String value) {
		return Enums.fromString(value, WebApplicationServerRequestDomainFlag.values());
	}

	public static PbOptional<WebApplicationServerRequestDomainFlag> fromString(PbOptional<String> value) {
		return Enums.fromString(value, WebApplicationServerRequestDomainFlag.values());
	}

	/**
	 * Duplicates collapse and the set iterates in declaration order; for example ACME, GUI, ACME
	 * gives GUI, ACME. A null element is rejected by Guava.
	 */
	public static ImmutableSet<WebApplicationServerRequestDomainFlag> normalize(Iterable<WebApplicationServerRequestDomainFlag> values) {
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}
}
