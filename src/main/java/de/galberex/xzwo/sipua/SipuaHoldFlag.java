/*
 * Defines the hold-related options as named, numbered enum constants (ids 0 to 2), with lookup by
 * name and a normalize step. That step copies the input into an EnumSet before freezing it. No
 * flag excludes another, so normalization only removes duplicates and fixes the order.
 */
package de.galberex.xzwo.sipua;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum SipuaHoldFlag implements PbIdEnum
{
	OUTGOING_MNS ("SIPUA_HOLD_FLAG_OUTGOING_MNS", 0),
	INCOMING_MNS ("SIPUA_HOLD_FLAG_INCOMING_MNS", 1),
	BROADSOFT_NHT ("SIPUA_HOLD_FLAG_BROADSOFT_NHT", 2),
	;

	private final String name;
	private final long id;

	private SipuaHoldFlag (final String name,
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

	public static PbOptional<SipuaHoldFlag> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaHoldFlag> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	/**
	 * Copies through PbEnumSets with the class token, then Guava freezes the set with no
	 * filtering. For example, [BROADSOFT_NHT, OUTGOING_MNS, BROADSOFT_NHT] becomes {OUTGOING_MNS,
	 * BROADSOFT_NHT}.
	 */
	public static ImmutableSet<SipuaHoldFlag> normalize (final Iterable<SipuaHoldFlag> values)
	{
		PbArguments.checkNotNull (values, "values");
		final EnumSet<SipuaHoldFlag> newValues = PbEnumSets.copyOf (values, SipuaHoldFlag.class);

		return Sets.immutableEnumSet (newValues);
	}

}
