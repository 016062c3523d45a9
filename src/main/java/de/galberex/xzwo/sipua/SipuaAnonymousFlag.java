/*
 * Defines the anonymity options as enum constants, each with an external string name and a numeric
 * id, running 0 to 6 in declaration order. Constants can be looked up by name, and normalize turns
 * any iterable of options into an immutable enum set without pruning any combination.
 */
package de.galberex.xzwo.sipua;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaAnonymousFlag implements PbIdEnum
{
	INCOMING_RFC_3323 ("SIPUA_ANONYMOUS_FLAG_INCOMING_RFC3323", 0),
	INCOMING_DISPLAY_NAME ("SIPUA_ANONYMOUS_FLAG_INCOMING_DISPLAY_NAME", 1),
	INCOMING_SIP_USER ("SIPUA_ANONYMOUS_FLAG_INCOMING_SIP_USER", 2),
	INCOMING_SIP_DOMAIN ("SIPUA_ANONYMOUS_FLAG_INCOMING_SIP_DOMAIN", 3),
	OUTGOING_RFC_3323 ("SIPUA_ANONYMOUS_FLAG_OUTGOING_RFC3323", 4),
	OUTGOING_DISPLAY_NAME ("SIPUA_ANONYMOUS_FLAG_OUTGOING_DISPLAY_NAME", 5),
	OUTGOING_SIP_URI ("SIPUA_ANONYMOUS_FLAG_OUTGOING_SIP_URI", 6),
	;

	private final String name;
	private final long id;

	private SipuaAnonymousFlag (final String name,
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

	/**
	 * Both overloads pass every constant from values() to PbIdEnums. The PbOptional overload lets
	 * a caller pass an optional name through without unwrapping it first.
	 */
	public static PbOptional<SipuaAnonymousFlag> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaAnonymousFlag> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order, e.g. [OUTGOING_RFC_3323,
	 * INCOMING_RFC_3323, OUTGOING_RFC_3323] becomes {INCOMING_RFC_3323, OUTGOING_RFC_3323}.
	 */
	public static ImmutableSet<SipuaAnonymousFlag> normalize (final Iterable<SipuaAnonymousFlag> values)
	{
		PbArguments.checkNotNull (values, "values");
		return Sets.immutableEnumSet (values);
	}

}
