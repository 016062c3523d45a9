/*
 * Holds one typed alternative name and converts it to and from the text form "TYPE:name".
 * fromString and toString are inverse for names built here, which lets lists persist names as
 * plain strings; equality and hashing use both the type and the name.
 */
package de.galberex.cert;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameType;

public final class CertCertificateAlternativeName {
	public static CertCertificateAlternativeName newInstance(CertCertificateAlternativeNameType type, String name) {
		return new CertCertificateAlternativeName(type, name);
	}
	
	public static PbOptional<CertCertificateAlternativeName> fromString(String alternativeName) {
		PbArguments.checkNotNull(alternativeName, "alternativeName");
		// Only the first colon splits the text, so a name may itself hold colons: "IPV6:fe80::1"
		// gives type "IPV6" and name "fe80::1".
		int pos = alternativeName.indexOf(":");
		// Text with no colon, such as "example.org", has no type part and yields empty.
		if (pos < 0) {
			return PbOptional.empty();
		}
		String typeStr = alternativeName.substring(0, pos);
		String name = alternativeName.substring(pos + 1);
		PbOptional<CertCertificateAlternativeNameType> type = CertCertificateAlternativeNameType.fromString(typeStr);
		// An unrecognised prefix, such as "URI" in "URI:x", yields empty rather than throwing.
		if (!type.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(newInstance(type.get(), name));
	}
	
	public static PbOptional<CertCertificateAlternativeName> fromString(PbOptional<String> alternativeName) {
		PbArguments.checkNotNull(alternativeName, "alternativeName");
		// An absent optional yields empty; only a present value is parsed.
		if (alternativeName.isPresent()) {
			return fromString(alternativeName.get());
		}
		return PbOptional.empty();
	}
	
	private final CertCertificateAlternativeNameType type;
	private final String name;
	
	private CertCertificateAlternativeName(CertCertificateAlternativeNameType type, String name) {
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(name, "name");
		
		this.type = type;
		this.name = name;
	}
	
	public CertCertificateAlternativeNameType getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines type and then name with the multiplier 31, consistent with equals comparing
		// both fields.
		result = prime * result + type.hashCode();
		result = prime * result + name.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CertCertificateAlternativeName)) { // includes null
			return false;
		}
		CertCertificateAlternativeName other = (CertCertificateAlternativeName) obj;
		if (!type.equals(other.type)) {
			return false;
		}
		if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return type.toString() + ":" + name;
	}
}
