/*
 * Defines the media offer/answer options as enum constants whose ids are distinct powers of two,
 * from 1 to 1024. normalize copies the input into a mutable EnumSet, applies two pruning rules and
 * returns an immutable set. When nothing was pruned and the input was already an equal Set, it
 * builds that set from the caller's values.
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

public enum SipuaMediaFlag implements PbIdEnum
{
	/**
	 * Ids are bit values 1 << 0 through 1 << 10, so OUTGOING_OFFER_IN_UPDATE is 4 and
	 * MINIMIZE_OFFERS is 512. Because each id is a single bit, OR-ing the ids of a set gives a
	 * mask with no collisions.
	 */
	OUTGOING_OFFER_IN_EVERY_INVITE ("SIPUA_MEDIA_FLAG_OUTGOING_OFFER_IN_EVERY_INVITE", 1 << 0),
	OUTGOING_OFFER_IN_INITIAL_INVITE ("SIPUA_MEDIA_FLAG_OUTGOING_OFFER_IN_INITIAL_INVITE", 1 << 1),
	OUTGOING_OFFER_IN_UPDATE ("SIPUA_MEDIA_FLAG_OUTGOING_OFFER_IN_UPDATE", 1 << 2),
	OUTGOING_OFFER_IN_PRACK ("SIPUA_MEDIA_FLAG_OUTGOING_OFFER_IN_PRACK", 1 << 3),
	INCOMING_OFFER_IN_UPDATE ("SIPUA_MEDIA_FLAG_INCOMING_OFFER_IN_UPDATE", 1 << 4),
	INCOMING_OFFER_IN_RELIABLE_RESPONSE ("SIPUA_MEDIA_FLAG_INCOMING_OFFER_IN_RELIABLE_RESPONSE", 1 << 5),
	INCOMING_NO_SDP_IN_UNRELIABLE_RESPONSES ("SIPUA_MEDIA_FLAG_INCOMING_NO_SDP_IN_UNRELIABLE_RESPONSES", 1 << 6),
	INCOMING_NO_SDP_IN_RELIABLE_RESPONSES ("SIPUA_MEDIA_FLAG_INCOMING_NO_SDP_IN_RELIABLE_RESPONSES", 1 << 7),
	ACTIVE_OFFER_IN_UPDATE ("SIPUA_MEDIA_FLAG_ACTIVE_OFFER_IN_UPDATE", 1 << 8),
	MINIMIZE_OFFERS ("SIPUA_MEDIA_FLAG_MINIMIZE_OFFERS", 1 << 9),
	MINIMIZE_OFFERS_ANSWER ("SIPUA_MEDIA_FLAG_MINIMIZE_OFFERS_ANSWER", 1 << 10),
	;

	private final String name;
	private final long id;

	private SipuaMediaFlag (final String name,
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

	public static PbOptional<SipuaMediaFlag> fromString (final String name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	public static PbOptional<SipuaMediaFlag> fromString (final PbOptional<String> name)
	{
		return PbIdEnums.fromString (name, values ());
	}

	/**
	 * For example, {OUTGOING_OFFER_IN_EVERY_INVITE, OUTGOING_OFFER_IN_INITIAL_INVITE,
	 * MINIMIZE_OFFERS_ANSWER} loses INITIAL_INVITE through the first rule and
	 * MINIMIZE_OFFERS_ANSWER through the second, leaving {OUTGOING_OFFER_IN_EVERY_INVITE}. The two
	 * rules remove different flags, so their order does not change the result.
	 */
	public static ImmutableSet<SipuaMediaFlag> normalize (final Iterable<SipuaMediaFlag> values)
	{
		PbArguments.checkNotNull (values, "values");
		final EnumSet<SipuaMediaFlag> newValues = PbEnumSets.copyOf (values, SipuaMediaFlag.class);

		if (newValues.contains (OUTGOING_OFFER_IN_EVERY_INVITE))
		{
			// OUTGOING_OFFER_IN_EVERY_INVITE takes precedence over OUTGOING_OFFER_IN_INITIAL_INVITE.
			newValues.remove (OUTGOING_OFFER_IN_INITIAL_INVITE);
		}
		if (!newValues.contains (MINIMIZE_OFFERS))
		{
			// Flag MINIMIZE_OFFERS_ANSWER is only valid when MINIMIZE_OFFERS is set.
			newValues.remove (MINIMIZE_OFFERS_ANSWER);
		}

		// equals holds only when values is itself a Set with exactly the kept flags, so unchanged
		// set input is passed on as given. A List, or any input that lost a flag, falls through to
		// newValues.
		return Sets.immutableEnumSet (newValues.equals (values) ? values : newValues);
	}

}
