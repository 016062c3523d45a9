/*
 * Converts a web application server connector between its domain object, a JSON object for the
 * REST layer and the IPCX struct, in both directions. The two enums hold the key strings: Values
 * for single fields and Stores for nested objects and the request-domain array. Reading and
 * writing a format use the same keys, and the type key also names the missing entry in the
 * exceptions. Nested network, TLS and request-domain parts are handed to their own Rest helpers.
 * On reading, the type is required, and every other field is optional and keeps the builder's
 * value when absent.
 */
package de.galberex.anfe.rest.webserver_connectors;

import de.galberex.anfe.rest.MissingJsonEntryException;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerConnector;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerRequestDomainFlagSet;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerConnectorNetworkOptions;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerConnectorTlsOptions;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerConnectorType;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.web_server.WebServerConnectorType;
import de.galberex.web_server.WebServerRedirectConnectorOptions;

public
class WebApplicationServerConnectorRest {
	/**
	 * Keys for single-valued JSON fields; the constant names differ from the wire names, e.g.
	 * COMMENT maps to "displayName" and TYPE to "httpMode", so look up the string here rather than
	 * guessing it from the constant.
	 */
	public enum
	
	Values {
		IDENTIFIER      ( "id"                 ),
		TYPE            ( "httpMode"           ),
		COMMENT         ( "displayName"        ),
		PORT            ( "port"               ),
		REDIRECTOR      ( "httpRedirectorPort" ),
		OPEN_ON_DEMAND  ( "openPortOnDemand"   )
		;
		
		private final String name;
		
		Values(String name) {
			this.name = name;
		}
		
		public
		String getName() {
			return name;
		}
		
		/**
		 * Returning the key itself means concatenating a constant yields the JSON name, not the
		 * enum constant name.
		 */
		@Override
		public
		String toString() {
			return name;
		}
	}
	
	/**
	 * Keys for nested JSON values: the network and TLS option objects and the request-domain
	 * array, each serialized by its own helper.
	 */
	public enum
	
	Stores {
		NETWORK            ( "networkOptions"  ),
		TLS                ( "tlsOptions"      ),
		REQUEST_DOMAINS    ( "requestDomains"  )
		;
		
		private final String name;
		
		Stores(String name) {
			this.name = name;
		}
		
		public
		String getName() {
			return name;
		}
		
		@Override
		public
		String toString() {
			return name;
		}
	}
	
	/**
	 * Comment is omitted when empty, port only when not default, and TLS options only for HTTPS
	 * connectors; network options, open-on-demand and request domains are always written.
	 */
	public static
	JsonObject
	toJson(WebApplicationServerConnector options) {
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		// The identifier is written in its string form, which fromJson parses back with
		// PbIdentifier.fromString.
		builder.putString(Values.IDENTIFIER.getName(), options.getIdentifier().toString());
		builder.putString(Values.TYPE.getName(), WebServerConnectorTypeRest.typeToString(options.getType()));
		if (!options.getComment().isEmpty()) {
			builder.putString(Values.COMMENT.getName(), options.getComment());
		}
		// Leaving out a default port means fromJson finds no key and keeps the builder's default,
		// so the default survives a round trip.
		if (!options.getPort().isDefault()) {
			builder.putInt(Values.PORT.getName(), options.getPort().get().intValue());
		}
		{
			builder.putObject(Stores.NETWORK.getName(), WebServerConnectorNetworkOptionsRest.toJson(options.getNetwork()));
		}
		if (options.getType() == WebServerConnectorType.HTTPS) {
			builder.putObject(Stores.TLS.getName(), WebServerConnectorTlsOptionsRest.toJson(options.getTls()));
		}
		builder.putBool(Values.OPEN_ON_DEMAND.getName(), options.isOpenPortOnDemand());
		// A redirector without a port produces no key, so on reading it back no redirector is set
		// at all.
		if (options.getRedirector().isPresent()) {
			if (options.getRedirector().get().getPort().isPresent()) {
				builder.putInt(Values.REDIRECTOR.getName(), options.getRedirector().get().getPort().get().intValue());
			}
		}
		{
			builder.putArray(Stores.REQUEST_DOMAINS.getName(), WebApplicationServerRequestDomainFlagRest.setToJson(options.getRequestDomains()));
		}
		return builder.build();
	}
	
	/**
	 * Mirrors toJson field by field for the IPCX struct, with one difference: the display name is
	 * set even when it is empty, where toJson omits the key. Port and TLS follow the same default
	 * and HTTPS rules, and a redirector without a port is dropped here too.
	 */
	public static
	AnfeIpcxWebApplicationServerConnector
	toIpcxStruct(WebApplicationServerConnector object) {
		AnfeIpcxWebApplicationServerConnector.Builder builder = AnfeIpcxWebApplicationServerConnector.Builder.newInstance();
		builder.setId(object.getIdentifier());
		builder.setHttpMode(WebServerConnectorTypeRest.typeToIpcx(object.getType()));
		builder.setDisplayName(object.getComment());
		if (!object.getPort().isDefault()) {
			builder.setPort(object.getPort().get());
		}
		builder.setNetworkOptions(WebServerConnectorNetworkOptionsRest.toIpcxStruct(object.getNetwork()));
		if (object.getType() == WebServerConnectorType.HTTPS) {
			builder.setTlsOptions(WebServerConnectorTlsOptionsRest.toIpcxStruct(object.getTls()));
		}
		builder.setOpenPortOnDemand(object.isOpenPortOnDemand());
		if (object.getRedirector().isPresent()) {
			if (object.getRedirector().get().getPort().isPresent()) {
				builder.setHttpRedirectorPort(object.getRedirector().get().getPort().get());
			}
		}
		builder.setRequestDomains(WebApplicationServerRequestDomainFlagRest.toIpcxStruct(object.getRequestDomains()));
		return builder.build();
	}
	
	public static
	WebApplicationServerConnector
	copyWithJson(WebApplicationServerConnector options, JsonObject json) {
		WebApplicationServerConnector.Builder builder = options.newBuilder();
		return builder.build();
	}
	
	public static
	WebApplicationServerConnector
	fromJson(JsonObject jsonObject) throws MissingJsonEntryException {
		PbArguments.checkNotNull(jsonObject, "jsonObject");
		
		// fromString takes the optional result of getString directly, so an absent key and an
		// unparsable string both end up as an empty identifier.
		PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(jsonObject.getString(Values.IDENTIFIER.getName()));
		PbOptional<WebServerConnectorType> type = WebServerConnectorTypeRest.stringToType(jsonObject.getString(Values.TYPE.getName()));
		// The type is the only required entry: a missing key, or a string that stringToType does
		// not recognize, both throw with "httpMode" as the missing name; the table reader catches
		// this and skips that entry.
		if (!type.isPresent()) {
			throw MissingJsonEntryException.newInstance(Values.TYPE.getName());
		}
		// A missing or unparsable id gets a fresh random identifier, so re-reading the same JSON
		// yields a different id each time.
		WebApplicationServerConnector.Builder builder = WebApplicationServerConnector.Builder.newInstance(identifier.orElse(PbIdentifier.newRandomInstance()), type.get());
		
		// When the key is present, its text is set as-is, so an empty string gives an empty
		// comment.
		PbOptional<String> comment = jsonObject.getString(Values.COMMENT.getName());
		if (comment.isPresent()) {
			builder.setComment(comment.get());
		}
		// A port value outside what TcpPort accepts is ignored, leaving the builder's default
		// port.
		PbOptional<TcpPort> port = TcpPort.fromInt(jsonObject.getInt(Values.PORT.getName()));
		if (port.isPresent()) {
			builder.setPort(port.get());
		}
		// The builder's network options are replaced only when the key holds an object; a missing
		// or non-object value keeps the builder's default.
		PbOptional<JsonObject> networkJson = jsonObject.getObject(Stores.NETWORK.getName());
		if (networkJson.isPresent()) {
			builder.setNetwork(WebServerConnectorNetworkOptionsRest.fromJson(networkJson.get()));
		}
		PbOptional<JsonObject> tlsJson = jsonObject.getObject(Stores.TLS.getName());
		if (tlsJson.isPresent()) {
			// TLS options are read whatever the type, although toJson writes them only for HTTPS.
			builder.setTls(WebServerConnectorTlsOptionsRest.fromJson(tlsJson.get()));
		}
		PbOptional<Boolean> openPortOnDemand = jsonObject.getBool(Values.OPEN_ON_DEMAND.getName());
		if (openPortOnDemand.isPresent()) {
			builder.setOpenPortOnDemand(openPortOnDemand.get());
		}
		// The redirector is built from a port alone; a number that TcpPort rejects is dropped just
		// like the main port, and then no redirector is set at all.
		PbOptional<TcpPort> redirectorPort = TcpPort.fromInt(jsonObject.getInt(Values.REDIRECTOR.getName()));
		if (redirectorPort.isPresent()) {
			builder.setRedirector(WebServerRedirectConnectorOptions.Builder.newInstance().setPort(redirectorPort).build());
		}
		PbOptional<JsonArray> requestDomainsJson = jsonObject.getArray(Stores.REQUEST_DOMAINS.getName());
		if (requestDomainsJson.isPresent()) {
			// The flags parsed by setFromJson are taken as a plain set and wrapped in a new
			// PbFlagSet before being stored.
			builder.setRequestDomains(PbFlagSet.of(WebApplicationServerRequestDomainFlagRest.setFromJson(requestDomainsJson.get()).asSet()));
		}
		return builder.build();
	}
	
	public static
	WebApplicationServerConnector
	fromIpcxStruct(AnfeIpcxWebApplicationServerConnector connector)
	throws
	PbRestorationException {
		// The HTTP mode is the only mandatory field; it is checked first because the builder
		// cannot be created without a type.
		if (!connector.getHttpMode().isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getName());
		}
		// As in fromJson, an absent id gets a random identifier, so each restore of a struct
		// without an id yields a different one.
		WebApplicationServerConnector.Builder builder = WebApplicationServerConnector.Builder.newInstance(
			connector.getId().orElse(PbIdentifier.newRandomInstance()),
			WebServerConnectorTypeRest.fromIpcxStruct(connector.getHttpMode().get())
		);
		if (connector.getDisplayName().isPresent()) {
			builder.setComment(connector.getDisplayName().get());
		}
		if (connector.getPort().isPresent()) {
			builder.setPort(connector.getPort().get());
		}
		if (connector.getNetworkOptions().isPresent()) {
			builder.setNetwork(WebServerConnectorNetworkOptionsRest.fromIpcxStruct(connector.getNetworkOptions().get()));
		}
		if (connector.getTlsOptions().isPresent()) {
			builder.setTls(WebServerConnectorTlsOptionsRest.fromIpcxStruct(connector.getTlsOptions().get()));
		}
		if (connector.getOpenPortOnDemand().isPresent()) {
			builder.setOpenPortOnDemand(connector.getOpenPortOnDemand().get());
		}
		// A redirector is created only when the struct carries its port, which matches
		// toIpcxStruct dropping a redirector that has none.
		if (connector.getHttpRedirectorPort().isPresent()) {
			builder.setRedirector(WebServerRedirectConnectorOptions.Builder.newInstance().setPort(connector.getHttpRedirectorPort().get()).build());
		}
		// As in fromJson, the restored flags become a plain set wrapped in a new PbFlagSet.
		if (connector.getRequestDomains().isPresent()) {
			builder.setRequestDomains(PbFlagSet.of(WebApplicationServerRequestDomainFlagRest.fromIpcxStruct(connector.getRequestDomains().get()).asSet()));
		}
		return builder.build();
	}
}
