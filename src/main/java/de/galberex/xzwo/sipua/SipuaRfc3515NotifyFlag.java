/*
 * Defines the RFC 3515 NOTIFY options as named enum constants with ids 0 to 2, offering lookup by
 * name and a normalize step. That step only removes duplicates and orders the flags, never
 * dropping one because of another.
 */
package de.galberex.xzwo.sipua;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaRfc3515NotifyFlag implements PbIdEnum
{
	ALL_RESPONSES ("SIPUA_RFC3515_NOTIFY_FLAG_ALL_RESPONSES", 0),
	HEADERS ("SIPUA_RFC3515_NOTIFY_FLAG_HEADERS", 1),
	BODIES ("SIPUA_RFC3515_NOTIFY_FLAG_BODIES", 2),
	;

	private final String name;
	private final long id;

	private SipuaRfc3515NotifyFlag (final String name,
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

	public static PbOptional<SipuaRfc3515NotifyFlag> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaRfc3515NotifyFlag> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	/**
	 * A null iterable fails in PbArguments with the name "values". Otherwise [BODIES,
	 * ALL_RESPONSES] becomes {ALL_RESPONSES, BODIES}, in declaration order.
	 */
	public static ImmutableSet<SipuaRfc3515NotifyFlag> normalize (final Iterable<SipuaRfc3515NotifyFlag> values)
	{
		PbArguments.checkNotNull (values, "values");
		return Sets.immutableEnumSet (values);
	}

}
