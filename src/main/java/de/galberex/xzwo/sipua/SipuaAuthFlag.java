/*
 * Defines the authentication options as named, numbered enum constants, with lookup by name and
 * normalization into an immutable enum set.
 */
package de.galberex.xzwo.sipua;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaAuthFlag implements PbIdEnum
{
	/**
	 * Ids here start at 1 rather than 0, so an id is not the ordinal: CLIENT_LOCAL_USER has
	 * ordinal 0 but id 1.
	 */
	CLIENT_LOCAL_USER ("SIPUA_AUTH_FLAG_CLIENT_LOCAL_USER", 1),
	CLIENT_PROXY_LOCAL_USER ("SIPUA_AUTH_FLAG_CLIENT_PROXY_LOCAL_USER", 2),
	;

	private final String name;
	private final long id;

	private SipuaAuthFlag (final String name,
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

	public static PbOptional<SipuaAuthFlag> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaAuthFlag> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	/**
	 * A null iterable is rejected by PbArguments before Guava builds the set, and no flag
	 * combination is pruned.
	 */
	public static ImmutableSet<SipuaAuthFlag> normalize (final Iterable<SipuaAuthFlag> values)
	{
		PbArguments.checkNotNull (values, "values");
		return Sets.immutableEnumSet (values);
	}

}
