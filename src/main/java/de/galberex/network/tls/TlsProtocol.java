package de.galberex.network.tls;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * SSL/TLS protocol versions. Each id is a distinct bit, so a set of versions can be stored as
 * one value.
 */
public enum TlsProtocol implements PbIdEnum {
	SSLv3("TLS_PROTOCOL_SSL_V3", 0),
	TLSv1("TLS_PROTOCOL_TLS_V1", 1),
	TLSv1_1("TLS_PROTOCOL_TLS_V1_1", 2),
	TLSv1_2("TLS_PROTOCOL_TLS_V1_2", 3),
	TLSv1_3("TLS_PROTOCOL_TLS_V1_3", 4);

	private final String name;
	private final long id;

	/**
	 * bit is a position from 0 to 4, not the id itself. PbIdEnumSets.id turns it into the id, so a
	 * new version needs an unused bit to keep the ids distinct.
	 */
	private TlsProtocol(String name, int bit) {
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<TlsProtocol> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TlsProtocol> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
