/*
 * Maps six extended key usage flags between a string name, a numeric id and the matching
 * `CertCertificateExtendedUsageFlag` constant. String lookup is handed to PbIdEnums over
 * `values()`, and sets of flags are normalized into Guava immutable enum sets. `fromXzwoType`
 * gives the reverse of `getXzwoType` by scanning the constants.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;

public enum AnfeIpcxCertCertificateExtendedUsageFlag
	implements PbIdEnum
{
	/**
	 * Each id is a distinct power of two, so OR-ing ids gives a distinct value per combination,
	 * e.g. SERVER_AUTH | CODE_SIGNING = 1 | 4 = 5.
	 */
	SERVER_AUTH("SERVER_AUTH", 1L, CertCertificateExtendedUsageFlag.SERVER_AUTH),
	CLIENT_AUTH("CLIENT_AUTH", 2L, CertCertificateExtendedUsageFlag.CLIENT_AUTH),
	CODE_SIGNING("CODE_SIGNING", 4L, CertCertificateExtendedUsageFlag.CODE_SIGNING),
	EMAIL_PROTECTION("EMAIL_PROTECTION", 8L, CertCertificateExtendedUsageFlag.EMAIL_PROTECTION),
	TIME_STAMPING("TIME_STAMPING", 16L, CertCertificateExtendedUsageFlag.TIME_STAMPING),
	OCSP_SIGNING("OCSP_SIGNING", 32L, CertCertificateExtendedUsageFlag.OCSP_SIGNING);

	/**
	 * Returned by `toString`; it matches the constant's own name.
	 */
	private final String name;
	private final long id;
	private final CertCertificateExtendedUsageFlag xzwoType;

	private AnfeIpcxCertCertificateExtendedUsageFlag(String name, long id, CertCertificateExtendedUsageFlag xzwoType)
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

	public CertCertificateExtendedUsageFlag getXzwoType()
	{
		return xzwoType;
	}

	public static PbOptional<AnfeIpcxCertCertificateExtendedUsageFlag> fromString(String value)
	{
		return PbIdEnums.fromString(value,
			AnfeIpcxCertCertificateExtendedUsageFlag.values());
	}

	public static PbOptional<AnfeIpcxCertCertificateExtendedUsageFlag> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value,
			AnfeIpcxCertCertificateExtendedUsageFlag.values());
	}

	/**
	 * Duplicates collapse and iteration follows declaration order, e.g. [OCSP_SIGNING,
	 * SERVER_AUTH, OCSP_SIGNING] becomes {SERVER_AUTH, OCSP_SIGNING}; Guava rejects null elements.
	 */
	public static ImmutableSet<AnfeIpcxCertCertificateExtendedUsageFlag> normalize(Iterable<AnfeIpcxCertCertificateExtendedUsageFlag> values)
	{
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

	/**
	 * Linear scan comparing by identity; a `CertCertificateExtendedUsageFlag` constant with no
	 * entry here falls through the loop to PbUnreachableCodeError.
	 */
	public static AnfeIpcxCertCertificateExtendedUsageFlag fromXzwoType(CertCertificateExtendedUsageFlag xzwoType)
	{
		PbArguments.checkNotNull(xzwoType, "xzwoType");
		for(AnfeIpcxCertCertificateExtendedUsageFlag value : values())
		{
			if(value.getXzwoType() == xzwoType)
				return value;
		}
		throw new PbUnreachableCodeError();
	}
}
