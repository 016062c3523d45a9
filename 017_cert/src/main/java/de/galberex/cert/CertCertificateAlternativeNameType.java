/*
 * Names the four kinds of alternative name, each with a display string and a numeric id. The
 * display string is the prefix CertCertificateAlternativeName.toString writes before the colon,
 * and lookups by id or by string are delegated to PbIdEnums over values().
 */
package de.galberex.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateAlternativeNameType implements PbIdEnum {
	/**
	 * Ids run from 0 to 3 in declaration order.
	 */
	DNS("DNS", 0),
	IPV4("IPV4", 1),
	IPV6("IPV6", 2),
	EMAIL("EMAIL", 3),
	;
	
	private final String name;
	private final long id;
	
	private CertCertificateAlternativeNameType(String name, long id) {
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
	
	public static PbOptional<CertCertificateAlternativeNameType> fromId(long id) {
		return PbIdEnums.fromId(id, values());
	}

	public static CertCertificateAlternativeNameType fromIdOrThrow(long id) {
		return PbIdEnums.fromIdOrThrow(id, values());
	}
	
	public static PbOptional<CertCertificateAlternativeNameType> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<CertCertificateAlternativeNameType> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
