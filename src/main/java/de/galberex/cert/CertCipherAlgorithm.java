/*
 * Holds a single UNKNOWN cipher algorithm with id 0; like the other id enums it returns its
 * display string from toString and resolves strings through PbIdEnums, but it offers no lookup by
 * id.
 */
package de.galberex.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCipherAlgorithm implements PbIdEnum {
	UNKNOWN("CERT_CIPHER_ALGORITHM_UNKNOWN", 0),
	;
	
	private final String name;
	private final long id;

	private CertCipherAlgorithm(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<CertCipherAlgorithm> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<CertCipherAlgorithm> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
