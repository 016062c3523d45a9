/*
 * Defines sixteen gathering flags with ids derived from bits 0 to 15. It also defines fixed
 * groupings of them: TCP transports, all transports, sources, and a three-flag subset of the
 * sources. Name lookup goes through PbIdEnums, and normalize wraps an iterable in an immutable
 * enum set without pruning.
 */
package de.galberex.xzwo.ice;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum IceGatherFlag implements PbIdEnum {
	UDP("ICE_GATHER_FLAG_UDP", 0),
	TCP_ACTIVE("ICE_GATHER_FLAG_TCP_ACTIVE", 1),
	TCP_PASSIVE("ICE_GATHER_FLAG_TCP_PASSIVE", 2),
	TCP_SO("ICE_GATHER_FLAG_TCP_SO", 3),
	MSTCP_ACTIVE("ICE_GATHER_FLAG_MSTCP_ACTIVE", 4),
	MSTCP_PASSIVE("ICE_GATHER_FLAG_MSTCP_PASSIVE", 5),
	MSTCP_SO("ICE_GATHER_FLAG_MSTCP_SO", 6),
	HOST("ICE_GATHER_FLAG_HOST", 7),
	HOST_NON_MAPPED("ICE_GATHER_FLAG_HOST_NON_MAPPED", 8),
	HOST_STATICALLY_MAPPED("ICE_GATHER_FLAG_HOST_STATICALLY_MAPPED", 9),
	STUN_SRFLX("ICE_GATHER_FLAG_STUN_SRFLX", 10),
	TURN_RELAY("ICE_GATHER_FLAG_TURN_RELAY", 11),
	TURN_SRFLX("ICE_GATHER_FLAG_TURN_SRFLX", 12),
	PRFLX("ICE_GATHER_FLAG_PRFLX", 13),
	PRFLX_MAPPED("ICE_GATHER_FLAG_PRFLX_MAPPED", 14),
	FOUNDATION_LYNC("ICE_GATHER_FLAG_FOUNDATION_LYNC", 15),
	;

	// -----------------------------------------------------------------------
	// static
	// -----------------------------------------------------------------------

	public static final ImmutableSet<IceGatherFlag> FLAGS_TRANSPORT_TCP = Sets.immutableEnumSet(
			TCP_ACTIVE,
			TCP_PASSIVE,
			TCP_SO,
			MSTCP_ACTIVE,
			MSTCP_PASSIVE,
			MSTCP_SO
	);
	/**
	 * Built from FLAGS_TRANSPORT_TCP, so that field must stay declared above this one: static
	 * fields initialise in textual order, and it would otherwise still be null here. The result
	 * holds seven flags, UDP plus the six TCP ones.
	 */
	public static final ImmutableSet<IceGatherFlag> FLAGS_TRANSPORT = Sets.immutableEnumSet(
			UDP,
			FLAGS_TRANSPORT_TCP.toArray(new IceGatherFlag[FLAGS_TRANSPORT_TCP.size()])
	);
	/**
	 * PRFLX_MAPPED is listed before PRFLX, but an enum set iterates in declaration order, so PRFLX
	 * comes first. FOUNDATION_LYNC belongs to neither this group nor the transport groups.
	 */
	public static final ImmutableSet<IceGatherFlag> FLAGS_SOURCE = Sets.immutableEnumSet(
			HOST,
			HOST_NON_MAPPED,
			HOST_STATICALLY_MAPPED,
			STUN_SRFLX,
			TURN_RELAY,
			TURN_SRFLX,
			PRFLX_MAPPED,
			PRFLX
	);
	/**
	 * Every member here is also in FLAGS_SOURCE.
	 */
	public static final ImmutableSet<IceGatherFlag> FLAGS_SOURCE_RELATED_ADDRESS = Sets.immutableEnumSet(
			STUN_SRFLX,
			TURN_RELAY,
			TURN_SRFLX
	);

	// -----------------------------------------------------------------------
	// member variables
	// -----------------------------------------------------------------------

	private final String name;
	private final long id;

	// -----------------------------------------------------------------------
	// constructor
	// -----------------------------------------------------------------------

	private IceGatherFlag(final String name, final int bit) {
		this.name = name;
		// Each constant's bit equals its ordinal here, so the ids cover bits 0 to 15.
		this.id = PbIdEnumSets.id(bit);
	}

	// -----------------------------------------------------------------------
	// public
	// -----------------------------------------------------------------------

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<IceGatherFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<IceGatherFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	public static ImmutableSet<IceGatherFlag> normalize(
			final Iterable<IceGatherFlag> values
	) {
		checkNotNull(values, "values");
		// Duplicates collapse and the elements reorder by declaration.
		return Sets.immutableEnumSet(values);
	}
}
