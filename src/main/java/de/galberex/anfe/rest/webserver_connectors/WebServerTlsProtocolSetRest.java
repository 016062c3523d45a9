/*
 * Converts sets of TLS protocol versions between the Java enum, REST JSON arrays of names such as
 * "TLSv1_2", and the IPCX set structure. setToJson writes each element through protocolToString,
 * and setFromJson reads each entry back through stringToProtocol. Both rely on the same five
 * string constants, so a set written to JSON is recovered intact. The IPCX conversions map each
 * enum constant one for one, and throw for any constant they do not handle.
 */
package de.galberex.anfe.rest.webserver_connectors;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerTlsProtocol;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebServerTlsProtocolSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonArray;
import de.galberex.web_server.WebServerTlsProtocol;

import java.util.Iterator;
import java.util.Set;

/**
 * Conversions between Java {@link WebServerTlsProtocol}/{@link ImmutableSet}, REST API {@link PbJsonArray}/{@link String} and IPCX {@link AnfeIpcxWebServerTlsProtocol}/
 * {@link AnfeIpcxWebServerTlsProtocolSet}.
 */
public class WebServerTlsProtocolSetRest {
	/**
	 * These names are used on the REST side and are compared exactly, so "tlsv1_2" or "TLSv1.2" is
	 * not recognised.
	 */
	private static final String SSLV3_STRING = "SSLv3";
	private static final String TLSv1_STRING = "TLSv1";
	private static final String TLSv1_1_STRING = "TLSv1_1";
	private static final String TLSv1_2_STRING = "TLSv1_2";
	private static final String TLSv1_3_STRING = "TLSv1_3";

	public static JsonArray setToJson(Set<WebServerTlsProtocol> protocols) {
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		// Positions are filled densely from 0 in the set's iteration order, so a three-element set
		// yields indices 0, 1 and 2.
		int index = 0;
		for (WebServerTlsProtocol protocol : protocols) {
			builder.setString(index, protocolToString(protocol));
			index++;
		}

		return builder.build();
	}

	public static ImmutableSet<WebServerTlsProtocol> setFromJson(JsonArray json) {
		checkNotNull(json, "json");

		ImmutableSet.Builder<WebServerTlsProtocol> builder = ImmutableSet.builder();

		// Entries that are absent or are not one of the five names are dropped silently rather
		// than rejected, and repeats collapse because the set builder ignores duplicates. For
		// example, ["TLSv1_2", "foo", "TLSv1_2", "TLSv1_3"] gives {TLSv1_2, TLSv1_3}, in
		// first-seen order.
		for (int i = 0; i < json.size(); i++) {
			PbOptional<WebServerTlsProtocol> protocol = stringToProtocol(json.getString(i));
			if (protocol.isPresent()) {
				builder.add(protocol.get());
			}
		}

		return builder.build();
	}

	public static String protocolToString(WebServerTlsProtocol protocol) {
		checkNotNull(protocol, "protocol");
		switch (protocol) {
		case SSLv3:
			return SSLV3_STRING;
		case TLSv1:
			return TLSv1_STRING;
		case TLSv1_1:
			return TLSv1_1_STRING;
		case TLSv1_2:
			return TLSv1_2_STRING;
		case TLSv1_3:
			return TLSv1_3_STRING;
		}
		throw new UnimplementedEnumError(protocol);
	}

	public static PbOptional<WebServerTlsProtocol> stringToProtocol(PbOptional<String> str) {
		checkNotNull(str, "str");

		// This follows the same contract as the connector-type parser: an absent string and an
		// unknown name both return empty.
		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		if (str.get().equals(SSLV3_STRING)) {
			return PbOptional.of(WebServerTlsProtocol.SSLv3);
		}
		if (str.get().equals(TLSv1_STRING)) {
			return PbOptional.of(WebServerTlsProtocol.TLSv1);
		}
		if (str.get().equals(TLSv1_1_STRING)) {
			return PbOptional.of(WebServerTlsProtocol.TLSv1_1);
		}
		if (str.get().equals(TLSv1_2_STRING)) {
			return PbOptional.of(WebServerTlsProtocol.TLSv1_2);
		}
		if (str.get().equals(TLSv1_3_STRING)) {
			return PbOptional.of(WebServerTlsProtocol.TLSv1_3);
		}
		return PbOptional.empty();
	}

	public static AnfeIpcxWebServerTlsProtocolSet toIpcxStruct(ImmutableSet<WebServerTlsProtocol> source) {
		AnfeIpcxWebServerTlsProtocolSet.Builder builder = AnfeIpcxWebServerTlsProtocolSet.Builder.newInstance();
		Iterator<WebServerTlsProtocol> iterator = source.iterator();
		while (iterator.hasNext()) {
			WebServerTlsProtocol protocol = iterator.next();
			// The default branch throws UnimplementedEnumError for any protocol constant added to
			// the enum without a mapping here, instead of leaving it out of the IPCX set.
			switch (protocol) {
			case SSLv3:
				builder.add(AnfeIpcxWebServerTlsProtocol.SSLv3);
				break;
			case TLSv1:
				builder.add(AnfeIpcxWebServerTlsProtocol.TLSv1);
				break;
			case TLSv1_1:
				builder.add(AnfeIpcxWebServerTlsProtocol.TLSv1_1);
				break;
			case TLSv1_2:
				builder.add(AnfeIpcxWebServerTlsProtocol.TLSv1_2);
				break;
			case TLSv1_3:
				builder.add(AnfeIpcxWebServerTlsProtocol.TLSv1_3);
				break;
			default:
				throw new UnimplementedEnumError(protocol);
			}
		}
		return builder.build();
	}

	public static ImmutableSet<WebServerTlsProtocol> fromIpcxStruct(AnfeIpcxWebServerTlsProtocolSet source) {
		ImmutableSet.Builder<WebServerTlsProtocol> builder = ImmutableSet.builder();
		Iterator<AnfeIpcxWebServerTlsProtocol> iterator = source.iterator();
		while (iterator.hasNext()) {
			AnfeIpcxWebServerTlsProtocol protocol = iterator.next();
			// This mirrors toIpcxStruct in the other direction. ImmutableSet keeps insertion
			// order, so the result follows the IPCX set's iteration order.
			switch (protocol) {
			case SSLv3:
				builder.add(WebServerTlsProtocol.SSLv3);
				break;
			case TLSv1:
				builder.add(WebServerTlsProtocol.TLSv1);
				break;
			case TLSv1_1:
				builder.add(WebServerTlsProtocol.TLSv1_1);
				break;
			case TLSv1_2:
				builder.add(WebServerTlsProtocol.TLSv1_2);
				break;
			case TLSv1_3:
				builder.add(WebServerTlsProtocol.TLSv1_3);
				break;
			default:
				throw new UnimplementedEnumError(protocol);
			}
		}
		return builder.build();
	}
}
