/*
 * Lists the two telsipreg path types, each with a name that toString returns and a numeric id, and
 * resolves a type from a string through PbIdEnums over all the constants.
 */
package de.galberex.xzwo.telsipreg;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Types of {@link TelsipregPath}.
 */
public enum TelsipregPathType implements PbIdEnum {
	
	USER("TELSIPREG_PATH_TYPE_USER", 0),
	TRUNK("TELSIPREG_PATH_TYPE_TRUNK", 1);
	
	private final String name;
	/**
	 * USER has id 0 and TRUNK has id 1.
	 */
	private final long id;
	
	private TelsipregPathType(final String name, final long id) {
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	public long id() {
		return this.id;
	}
	
	/**
	 * An input that matches no constant yields an empty optional, which restore treats as keeping
	 * the default type.
	 */
	public static PbOptional<TelsipregPathType> fromString(
			final String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<TelsipregPathType> fromString(
			final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
