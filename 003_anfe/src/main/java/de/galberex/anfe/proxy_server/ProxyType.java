package de.galberex.anfe.proxy_server;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnumSets;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 * Each literal carries a display name, used by toString and matched by fromString, and its own
 * bit, from which its id is derived. Bits must stay distinct.
 */
public enum ProxyType implements IdEnum {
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
		this.id = IdEnumSets.id(bit);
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

	public static Optional<ProxyType> fromString(String value) {
		return IdEnums.fromString(value, values());
	}

	public static Optional<ProxyType> fromString(Optional<String> value) {
		return IdEnums.fromString(value, values());
	}
}
