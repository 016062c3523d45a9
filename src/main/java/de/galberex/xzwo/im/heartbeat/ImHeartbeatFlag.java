/*
 * Defines the heartbeat flags as id enums. Each flag carries a display name and an id computed
 * from its bit position by PbIdEnumSets.id. Lookups by name delegate to PbIdEnums over values().
 */
package de.galberex.xzwo.im.heartbeat;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ImHeartbeatFlag implements PbIdEnum {

	REPEAT("IM_HEARTBEAT_FLAG_REPEAT", 0), STUN("IM_HEARTBEAT_FLAG_STUN", 1);

	private final String name;
	private final long id;

	private ImHeartbeatFlag(final String name, final int bit) {
		this.name = name;
		id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<ImHeartbeatFlag> fromString(final String name) {
		return PbIdEnums.fromString(name, values());
	}

	public static PbOptional<ImHeartbeatFlag> fromString(final PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}

	/**
	 * Guava's immutableEnumSet drops duplicates and iterates in declaration order, so REPEAT
	 * always precedes STUN.
	 */
	public static ImmutableSet<ImHeartbeatFlag> normalize(final Iterable<ImHeartbeatFlag> flags) {
		return Sets.immutableEnumSet(flags);
	}
}
