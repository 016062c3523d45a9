/*
 * Lists the four types a REST pattern segment can have, each paired with the text used in JSON,
 * the matching TelMatchPatternSegmentType and a numeric id. toString yields that text, and both
 * fromString overloads hand it to PbIdEnums together with values() for the reverse lookup.
 * fromTelMatchPatternSegmentType maps a model type back, and getTelMatchPatternSegmentType maps
 * the other way.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatchPatternSegmentType;

/**
 * Types of a {@link TelMatchPatternSegmentRest}.
 * 
 */
public enum TelMatchPatternSegmentTypeRest implements PbIdEnum {

	/**
	 * Each id equals the constant's position in the declaration, and each text differs from the
	 * constant name, e.g. ANY is written as "anything" and STRING as "text".
	 */
	ANY("anything", TelMatchPatternSegmentType.ANY, 0),
	DISCARD("discard", TelMatchPatternSegmentType.DISCARD, 1),
	DIGITS("digits", TelMatchPatternSegmentType.DIGITS, 2),
	STRING("text", TelMatchPatternSegmentType.STRING, 3);

	private final String name;
	private final TelMatchPatternSegmentType telMatchPatternSegmentType;
	private final long id;

	private TelMatchPatternSegmentTypeRest(final String name,
			final TelMatchPatternSegmentType telMatchPatternSegmentType,
			final long id) {
		this.name = name;
		this.telMatchPatternSegmentType = telMatchPatternSegmentType;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public TelMatchPatternSegmentType getTelMatchPatternSegmentType() {
		return telMatchPatternSegmentType;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<TelMatchPatternSegmentTypeRest> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TelMatchPatternSegmentTypeRest> fromString(
			final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	public static TelMatchPatternSegmentTypeRest fromTelMatchPatternSegmentType(
			final TelMatchPatternSegmentType telMatchPatternSegmentType) {
		PbArguments.checkNotNull(telMatchPatternSegmentType, "telMatchPatternSegmentType");
		// Each model constant listed maps to the same-named constant here; a model constant with
		// no case falls through to the error after the switch.
		switch (telMatchPatternSegmentType) {
			case ANY:
			{
				return ANY;
			}
			case DIGITS:
			{
				return DIGITS;
			}
			case DISCARD:
			{
				return DISCARD;
			}
			case STRING:
			{
				return STRING;
			}
		}
		throw new UnimplementedEnumError(telMatchPatternSegmentType);
	}

	public static ImmutableSet<PbTagMatchTypeRest> normalize(
			final Iterable<PbTagMatchTypeRest> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

}
