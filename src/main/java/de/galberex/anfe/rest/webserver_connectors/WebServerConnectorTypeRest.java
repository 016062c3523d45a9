/*
 * Maps web server connector types between the Java enum, the REST strings "HTTP" and "HTTPS", and
 * the IPCX enum. typeToString and stringToType share the same constants, so a string written by
 * one is parsed back by the other.
 */
package de.galberex.anfe.rest.webserver_connectors;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerConnectorType;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.web_server.WebServerConnectorType;

/**
 * Conversions between Java {@link WebServerConnectorType}, REST API string and IPCX {@link AnfeIpcxWebServerConnectorType}.
 */
public class WebServerConnectorTypeRest {
	/**
	 * These are the exact, case-sensitive wire values, because stringToType compares with equals;
	 * "https" therefore yields an empty result.
	 */
	private static final String HTTP_STRING = "HTTP";
	private static final String HTTPS_STRING = "HTTPS";

	public static String typeToString(WebServerConnectorType type) {
		checkNotNull(type, "type");

		switch (type) {
		case HTTP:
			return HTTP_STRING;
		case HTTPS:
			return HTTPS_STRING;
		}
		throw new UnimplementedEnumError(type);
	}

	public static PbOptional<WebServerConnectorType> stringToType(PbOptional<String> str) {
		checkNotNull(str, "str");

		// An absent input and any unrecognised string both return an empty optional, so a caller
		// cannot tell a missing value from an invalid one.
		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		if (str.get().equals(HTTP_STRING)) {
			return PbOptional.of(WebServerConnectorType.HTTP);
		}
		if (str.get().equals(HTTPS_STRING)) {
			return PbOptional.of(WebServerConnectorType.HTTPS);
		}
		return PbOptional.empty();
	}

	public static WebServerConnectorType fromIpcxStruct(AnfeIpcxWebServerConnectorType type) {
		// Unlike typeToString, this method has no null check, so a null argument fails in the
		// switch with a NullPointerException.
		switch (type) {
		case HTTP:
			return WebServerConnectorType.HTTP;
		case HTTPS:
			return WebServerConnectorType.HTTPS;
		}
		throw new UnimplementedEnumError(type);
	}

	public static AnfeIpcxWebServerConnectorType typeToIpcx(WebServerConnectorType type) {
		switch (type) {
		case HTTP:
			return AnfeIpcxWebServerConnectorType.HTTP;
		case HTTPS:
			return AnfeIpcxWebServerConnectorType.HTTPS;
		}
		throw new UnimplementedEnumError(type);
	}

}
