/*
 * Lists the error codes a community request service can report, each carrying text equal to its
 * constant name. Both fromString overloads, for plain or optional text, search all values through
 * Enums.fromString and return the match as a PbOptional.
 */
package de.galberex.anfe.community;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum CommunityRequestServiceErrorCode
{
	PRODUCT_REQUIRED("PRODUCT_REQUIRED"),
	OS_REQUIRED("OS_REQUIRED"),
	ARCH_REQUIRED("ARCH_REQUIRED"),
	INVALID_KEY("INVALID_KEY"),
	UNKNOWN_ERROR("UNKNOWN_ERROR");

	private final String name;

	private CommunityRequestServiceErrorCode(final String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	public static PbOptional<CommunityRequestServiceErrorCode> fromString(final String value)
	{
		return Enums.fromString(value, CommunityRequestServiceErrorCode.values());
	}

	public static PbOptional<CommunityRequestServiceErrorCode> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, CommunityRequestServiceErrorCode.values());
	}
}
