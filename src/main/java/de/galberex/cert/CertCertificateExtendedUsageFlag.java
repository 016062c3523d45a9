/*
 * Lists extended usage flags, each with a prefixed display string and an id; the ids are distinct
 * powers of two from 1 to 32, so each flag has its own bit. String lookup is delegated to
 * PbIdEnums, and normalize turns any collection of flags into a canonical immutable set.
 */
package de.galberex.cert;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateExtendedUsageFlag implements PbIdEnum {
	SERVER_AUTH("CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_SERVER_AUTH", 1),
	CLIENT_AUTH("CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_CLIENT_AUTH", 2),
	CODE_SIGNING("CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_CODE_SIGNING", 4),
	EMAIL_PROTECTION("CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_EMAIL_PROTECTION", 8),
	TIME_STAMPING("CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_TIME_STAMPING", 16),
	OCSP_SIGNING("CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_OCSP_SIGNING", 32),
	;
	
	private final String name;
	private final long id;

	private CertCertificateExtendedUsageFlag(String name, long id) {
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

	public static PbOptional<CertCertificateExtendedUsageFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<CertCertificateExtendedUsageFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static ImmutableSet<CertCertificateExtendedUsageFlag> normalize(Iterable<CertCertificateExtendedUsageFlag> values) {
		// Sets.immutableEnumSet drops duplicates and iterates in declaration order, so
		// [CLIENT_AUTH, SERVER_AUTH, CLIENT_AUTH] becomes {SERVER_AUTH, CLIENT_AUTH}; an empty
		// input gives an empty set.
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
