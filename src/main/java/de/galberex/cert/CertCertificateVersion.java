/*
 * Enumerates certificate versions 1 to 3 with display strings and ids, and resolves them by id or
 * by string through PbIdEnums.
 */
package de.galberex.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateVersion implements PbIdEnum {
	/**
	 * Ids are zero-based, one below the version number: VERSION_3 has id 2.
	 */
	VERSION_1("CERT_CERTIFICATE_VERSION_1", 0),
	VERSION_2("CERT_CERTIFICATE_VERSION_2", 1),
	VERSION_3("CERT_CERTIFICATE_VERSION_3", 2),
	;
	
	private final String name;
	private final long id;
	
	private CertCertificateVersion(String name, long id) {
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
	
	/**
	 * fromId yields an optional while fromIdOrThrow returns the constant directly; both search
	 * values() through PbIdEnums.
	 */
	public static PbOptional<CertCertificateVersion> fromId(long id) {
		return PbIdEnums.fromId(id, values());
	}
	
	public static CertCertificateVersion fromIdOrThrow(long id) {
		return PbIdEnums.fromIdOrThrow(id, values());
	}
	
	public static PbOptional<CertCertificateVersion> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<CertCertificateVersion> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
