/*
 * Maps nine key usage flags between a string name, a numeric id and the matching
 * `CertCertificateUsageFlag` constant. Lookup by string is handed to PbIdEnums over `values()`,
 * and `normalize` turns any iterable of flags into a Guava immutable enum set. `fromXzwoType`
 * gives the reverse of `getXzwoType` by scanning the constants in declaration order.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.cert.CertCertificateUsageFlag;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;

public enum AnfeIpcxCertCertificateUsageFlag
	implements PbIdEnum
{
	/**
	 * Ids are distinct powers of two from 1 to 256, so OR-ing them gives a distinct value per
	 * combination, e.g. DIGITAL_SIGNATURE | KEY_ENCIPHERMENT = 1 | 4 = 5.
	 */
	DIGITAL_SIGNATURE("DIGITAL_SIGNATURE", 1L, CertCertificateUsageFlag.DIGITAL_SIGNATURE),
	CONTENT_COMMITMENT("CONTENT_COMMITMENT", 2L, CertCertificateUsageFlag.CONTENT_COMMITMENT),
	KEY_ENCIPHERMENT("KEY_ENCIPHERMENT", 4L, CertCertificateUsageFlag.KEY_ENCIPHERMENT),
	DATA_ENCIPHERMENT("DATA_ENCIPHERMENT", 8L, CertCertificateUsageFlag.DATA_ENCIPHERMENT),
	KEY_AGREEMENT("KEY_AGREEMENT", 16L, CertCertificateUsageFlag.KEY_AGREEMENT),
	KEY_CERT_SIGN("KEY_CERT_SIGN", 32L, CertCertificateUsageFlag.KEY_CERT_SIGN),
	CRL_SIGN("CRL_SIGN", 64L, CertCertificateUsageFlag.CRL_SIGN),
	ENCIPHER_ONLY("ENCIPHER_ONLY", 128L, CertCertificateUsageFlag.ENCIPHER_ONLY),
	DECIPHER_ONLY("DECIPHER_ONLY", 256L, CertCertificateUsageFlag.DECIPHER_ONLY);

	/**
	 * Returned by `toString`; it matches the constant's own name.
	 */
	private final String name;
	private final long id;
	private final CertCertificateUsageFlag xzwoType;

	private AnfeIpcxCertCertificateUsageFlag(String name, long id, CertCertificateUsageFlag xzwoType)
	{
		this.name = name;
		this.id = id;
		this.xzwoType = xzwoType;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public long id()
	{
		return id;
	}

	public CertCertificateUsageFlag getXzwoType()
	{
		return xzwoType;
	}

	/**
	 * Returns a PbOptional rather than throwing, so callers must check for an absent result.
	 */
	public static PbOptional<AnfeIpcxCertCertificateUsageFlag> fromString(String value)
	{
		return PbIdEnums.fromString(value,
			AnfeIpcxCertCertificateUsageFlag.values());
	}

	public static PbOptional<AnfeIpcxCertCertificateUsageFlag> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value,
			AnfeIpcxCertCertificateUsageFlag.values());
	}

	/**
	 * Duplicates collapse and iteration follows declaration order, e.g. [CRL_SIGN,
	 * DIGITAL_SIGNATURE, CRL_SIGN] becomes {DIGITAL_SIGNATURE, CRL_SIGN}; Guava rejects null
	 * elements.
	 */
	public static ImmutableSet<AnfeIpcxCertCertificateUsageFlag> normalize(Iterable<AnfeIpcxCertCertificateUsageFlag> values)
	{
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

	/**
	 * Linear scan comparing by identity; a `CertCertificateUsageFlag` constant with no entry here
	 * falls through the loop to PbUnreachableCodeError.
	 */
	public static AnfeIpcxCertCertificateUsageFlag fromXzwoType(CertCertificateUsageFlag xzwoType)
	{
		PbArguments.checkNotNull(xzwoType, "xzwoType");
		for(AnfeIpcxCertCertificateUsageFlag value : values())
		{
			if(value.getXzwoType() == xzwoType)
				return value;
		}
		throw new PbUnreachableCodeError();
	}
}
