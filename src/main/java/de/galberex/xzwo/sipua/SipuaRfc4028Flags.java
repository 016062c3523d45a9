/*
 * Defines the RFC 4028 session timer options, ids 0 to 6. normalize copies the input into an
 * EnumSet and keeps at most one outgoing refresher, preferring UAC, then UAS, then ETSI TS 103
 * 389. The incoming flags and OUTGOING_REQUIRE pass through untouched.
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

public enum SipuaRfc4028Flags implements PbIdEnum
{
	OUTGOING_REFRESHER_UAC ("SIPUA_RFC4028_FLAG_OUTGOING_REFRESHER_UAC", 0),
	OUTGOING_REFRESHER_UAS ("SIPUA_RFC4028_FLAG_OUTGOING_REFRESHER_UAS", 1),
	OUTGOING_REFRESHER_ETSI_TS_103_389 ("SIPUA_RFC4028_FLAG_OUTGOING_REFRESHER_ETSI_TS_103_389", 2),
	OUTGOING_REQUIRE ("SIPUA_RFC4028_FLAG_OUTGOING_REQUIRE", 3),
	INCOMING_REFRESHER_UAC ("SIPUA_RFC4028_FLAG_INCOMING_REFRESHER_UAC", 4),
	INCOMING_REQUIRE ("SIPUA_RFC4028_FLAG_INCOMING_REQUIRE", 5),
	INCOMING_EXPLICIT_REFRESH ("SIPUA_RFC4028_FLAG_INCOMING_EXPLICIT_REFRESH", 6),
	;

	private final String name;
	private final long id;

	private SipuaRfc4028Flags (final String name,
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

	public static PbOptional<SipuaRfc4028Flags> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaRfc4028Flags> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static ImmutableSet<SipuaRfc4028Flags> normalize (final Iterable<SipuaRfc4028Flags> values)
	{
		PbArguments.checkNotNull (values, "values");
		final EnumSet<SipuaRfc4028Flags> newValues = PbEnumSets.copyOf (values, SipuaRfc4028Flags.class);

		// Keep only one outgoing refresher: UAC before UAS before ETSI TS 103 389.
		if (newValues.contains (OUTGOING_REFRESHER_UAC))
		{
			// Dropping both lower-ranked refreshers here means the UAS check below never sees UAS
			// when UAC was present.
			newValues.remove (OUTGOING_REFRESHER_UAS);
			newValues.remove (OUTGOING_REFRESHER_ETSI_TS_103_389);
		}

		// This runs after the UAC check, so it only acts when UAC was absent. With
		// {OUTGOING_REFRESHER_UAS, OUTGOING_REFRESHER_ETSI_TS_103_389} it drops ETSI, giving
		// {OUTGOING_REFRESHER_UAS}.
		if (newValues.contains (OUTGOING_REFRESHER_UAS))
		{
			newValues.remove (OUTGOING_REFRESHER_ETSI_TS_103_389);
		}

		// For example, {OUTGOING_REFRESHER_UAC, OUTGOING_REFRESHER_UAS, INCOMING_REQUIRE} becomes
		// {OUTGOING_REFRESHER_UAC, INCOMING_REQUIRE}. The caller's values are used only when they
		// form a Set equal to the pruned result.
		return Sets.immutableEnumSet (newValues.equals (values) ? values : newValues);
	}

}
