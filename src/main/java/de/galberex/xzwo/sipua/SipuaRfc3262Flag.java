/*
 * Defines the RFC 3262 reliable provisional response options as named, numbered enum constants
 * with ids 0 to 4. normalize freezes any iterable into an immutable enum set without pruning, so
 * combinations such as INCOMING_REQUIRE with INCOMING_REQUIRED_ALLOW_UNRELIABLE are kept as given.
 */
package de.galberex.xzwo.sipua;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaRfc3262Flag implements PbIdEnum
{
	OUTGOING_REQUIRE ("SIPUA_RFC3262_FLAG_OUTGOING_REQUIRE", 0),
	INCOMING_REQUIRE ("SIPUA_RFC3262_FLAG_INCOMING_REQUIRE", 1),
	INCOMING_REQUIRED_ALLOW_UNRELIABLE ("SIPUA_RFC3262_FLAG_INCOMING_REQUIRED_ALLOW_UNRELIABLE", 2),
	INCOMING_RSEQ_NON_RANDOM ("SIPUA_RFC3262_FLAG_INCOMING_RSEQ_NON_RANDOM", 3),
	OMIT_FROM_SUPPORTED_HEADER ("SIPUA_RFC3262_FLAG_OMIT_FROM_SUPPORTED_HEADER", 4),
	;

	private final String name;
	private final long id;

	private SipuaRfc3262Flag (final String name,
	                          final long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString ()
	{
		return name;
	}

	public long id ()
	{
		return id;
	}

	public static PbOptional<SipuaRfc3262Flag> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaRfc3262Flag> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	/**
	 * Enum sets keep one copy of each flag in declaration order, so [OMIT_FROM_SUPPORTED_HEADER,
	 * OUTGOING_REQUIRE, OMIT_FROM_SUPPORTED_HEADER] becomes {OUTGOING_REQUIRE,
	 * OMIT_FROM_SUPPORTED_HEADER}.
	 */
	public static ImmutableSet<SipuaRfc3262Flag> normalize (final Iterable<SipuaRfc3262Flag> values)
	{
		PbArguments.checkNotNull (values, "values");
		return Sets.immutableEnumSet (values);
	}

}
