/*
 * Lists the ten tag colors, each with a fixed name string returned by toString and a numeric id
 * from 0 to 9 returned by id(); parsing is left to PbIdEnums.
 */
package de.galberex.pb.tag;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PbTagColor implements PbIdEnum {
	RED("PB_TAG_COLOR_RED", 0L),
	ORANGE("PB_TAG_COLOR_ORANGE", 1L),
	YELLOW("PB_TAG_COLOR_YELLOW", 2L),
	GREEN("PB_TAG_COLOR_GREEN", 3L),
	BLUE("PB_TAG_COLOR_BLUE", 4L),
	INDIGO("PB_TAG_COLOR_INDIGO", 5L),
	VIOLET("PB_TAG_COLOR_VIOLET", 6L),
	WHITE("PB_TAG_COLOR_WHITE", 7L),
	GREY("PB_TAG_COLOR_GREY", 8L),
	BLACK("PB_TAG_COLOR_BLACK", 9L);

	PbTagColor(final String name, final long id) {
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

	public static PbOptional<PbTagColor> fromString(final String value) {
		return PbIdEnums.fromString(value, PbTagColor.values());
	}

	public static PbOptional<PbTagColor> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, PbTagColor.values());
	}

	/**
	 * Guava's immutableEnumSet drops duplicates and iterates in declaration order, so [BLUE, RED,
	 * BLUE] becomes [RED, BLUE]; empty input gives an empty set.
	 */
	public static ImmutableSet<PbTagColor> normalize(final Iterable<PbTagColor> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
