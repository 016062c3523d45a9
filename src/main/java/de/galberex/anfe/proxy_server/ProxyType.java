/*
 * Enumerates the two proxy kinds, each pairing the name returned by toString with an id that
 * PbIdEnumSets.id derives from its bit position, 0 for HTTP and 1 for SOCKS.
 */
package de.galberex.anfe.proxy_server;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ProxyType implements PbIdEnum {
	/*
	 * literals
	 */

	HTTP("HTTP", 0),
	SOCKS("SOCKS", 1);

	/*
	 * constructor
	 */

	private ProxyType(String name, int bit) {
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}

	/*
	 * members
	 */

	private final String name;
	private final long id;

	/*
	 * access
	 */

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * Both overloads hand the lookup to PbIdEnums together with every literal from values().
	 */
	public static PbOptional<ProxyType> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<ProxyType> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
