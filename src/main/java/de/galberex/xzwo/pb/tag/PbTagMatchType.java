/*
 * Lists the four tag match types, each with a fixed name string returned by toString and a numeric
 * id from 0 to 3 returned by id(). PbTagMatch stores one of them and defaults to OR.
 */
package de.galberex.xzwo.pb.tag;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PbTagMatchType implements PbIdEnum {
	OR("PB_TAG_MATCH_TYPE_OR", 0L),
	XOR("PB_TAG_MATCH_TYPE_XOR", 1L),
	AND("PB_TAG_MATCH_TYPE_AND", 2L),
	NOT("PB_TAG_MATCH_TYPE_NOT", 3L);

	PbTagMatchType(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	private final String name;
	private final long id;

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<PbTagMatchType> fromString(final String value) {
		return PbIdEnums.fromString(value, PbTagMatchType.values());
	}

	public static PbOptional<PbTagMatchType> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, PbTagMatchType.values());
	}

	/**
	 * Guava's immutableEnumSet removes duplicates and iterates in declaration order, so [NOT, OR]
	 * comes back as [OR, NOT].
	 */
	public static ImmutableSet<PbTagMatchType> normalize(final Iterable<PbTagMatchType> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
