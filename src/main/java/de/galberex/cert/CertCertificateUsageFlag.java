/*
 * Lists key usage flags with prefixed display strings and ids that are distinct powers of two from
 * 1 to 256, one bit per flag. String lookup goes through PbIdEnums, and normalize produces a
 * canonical immutable set.
 */
package de.galberex.cert;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateUsageFlag implements PbIdEnum {
	/**
	 * Because the ids do not overlap as bits, their sum over a set equals their bitwise OR, e.g.
	 * DIGITAL_SIGNATURE plus KEY_ENCIPHERMENT gives 1 + 4 = 5.
	 */
	DIGITAL_SIGNATURE("CERT_CERTIFICATE_USAGE_FLAG_DIGITAL_SIGNATURE", 1),
	CONTENT_COMMITMENT("CERT_CERTIFICATE_USAGE_FLAG_CONTENT_COMMITMENT", 2),
	KEY_ENCIPHERMENT("CERT_CERTIFICATE_USAGE_FLAG_KEY_ENCIPHERMENT", 4),
	DATA_ENCIPHERMENT("CERT_CERTIFICATE_USAGE_FLAG_DATA_ENCIPHERMENT", 8),
	KEY_AGREEMENT("CERT_CERTIFICATE_USAGE_FLAG_KEY_AGREEMENT", 16),
	KEY_CERT_SIGN("CERT_CERTIFICATE_USAGE_FLAG_KEY_CERT_SIGN", 32),
	CRL_SIGN("CERT_CERTIFICATE_USAGE_FLAG_CRL_SIGN", 64),
	ENCIPHER_ONLY("CERT_CERTIFICATE_USAGE_FLAG_ENCIPHER_ONLY", 128),
	DECIPHER_ONLY("CERT_CERTIFICATE_USAGE_FLAG_DECIPHER_ONLY", 256),
	;
	
	private final String name;
	private final long id;

	private CertCertificateUsageFlag(String name, long id) {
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

	public static PbOptional<CertCertificateUsageFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<CertCertificateUsageFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static ImmutableSet<CertCertificateUsageFlag> normalize(Iterable<CertCertificateUsageFlag> values) {
		// Duplicates collapse and iteration follows declaration order, so collections holding the
		// same flags give equal sets.
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
