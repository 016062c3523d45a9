/*
 * Enumerates four stack flags, each with a printable name and an id that PbIdEnumSets derives from
 * a distinct bit position, 0 to 3. Parsing goes through PbIdEnums over all constants, and
 * normalize turns any iterable of flags into an immutable enum set.
 */
package de.galberex.xzwo.sipst;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipstFlag
implements PbIdEnum
{
	OPTIONS_IGNORE(
		"SIPST_FLAG_OPTIONS_IGNORE",
		0),

	MAINTENANCE_OPTIONS_OK(
		"SIPST_FLAG_MAINTENANCE_OPTIONS_OK",
		1),

	NO_LICENCE_OPTIONS_OK(
		"SIPST_FLAG_NO_LICENCE_OPTIONS_OK",
		2),
	
	REQUEST_CHECK_DOMAIN(
		"SIPST_FLAG_REQUEST_CHECK_DOMAIN",
		3)

	;

	SipstFlag(final String name, final int bit)
	{
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString()
	{
		// Prints the prefixed name, so OPTIONS_IGNORE shows as SIPST_FLAG_OPTIONS_IGNORE.
		return this.name;
	}

	@Override
	public long id()
	{
		return this.id;
	}

	public static PbOptional<SipstFlag> fromString(final String value)
	{
		return PbIdEnums.fromString(value, SipstFlag.values());
	}

	public static PbOptional<SipstFlag> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, SipstFlag.values());
	}

	public static ImmutableSet<SipstFlag> normalize(/*no-null*/ final Iterable<SipstFlag> values)
	{
		PbArguments.checkNotNull(values, "values");
		// Guava's enum set drops duplicates and iterates in declaration order.
		return Sets.immutableEnumSet(values);
	}

	private final String name;
	private final long id;
}
