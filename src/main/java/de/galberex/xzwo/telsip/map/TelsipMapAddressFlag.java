/*
 * Flags choosing which address forms apply, each carrying a text name and an id derived from its
 * bit position, 0 to 10. normalize reduces any flag collection to a consistent set by dependency
 * rules. Lookups by text go through PbIdEnums over all constants.
 */
package de.galberex.xzwo.telsip.map;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum TelsipMapAddressFlag implements PbIdEnum {
	IRI("TELSIP_MAP_ADDRESS_FLAG_IRI", 0), SIP_USER("TELSIP_MAP_ADDRESS_FLAG_SIP_USER",
			1), SIP_USER_ROUTE_IRI("TELSIP_MAP_ADDRESS_FLAG_SIP_USER_ROUTE_IRI",
					2), SIP_USER_ROUTE_ASSERTED_IRI("TELSIP_MAP_ADDRESS_FLAG_SIP_USER_ROUTE_ASSERTED_IRI",
							3), SIP_USER_SERVER_REGISTRATION_AOR_IRI(
									"TELSIP_MAP_ADDRESS_FLAG_SIP_USER_SERVER_REGISTRATION_AOR_IRI",
									4), SIP_USER_SERVER_REGISTRATION_BINDING_IRI(
											"TELSIP_MAP_ADDRESS_FLAG_SIP_USER_SERVER_REGISTRATION_BINDING_IRI",
											5), SIP_USER_LOCAL_TRANSPORT_IRI(
													"TELSIP_MAP_ADDRESS_FLAG_SIP_USER_LOCAL_TRANSPORT_IRI",
													6), TEL_GLOBAL_NUMBER("TELSIP_MAP_ADDRESS_FLAG_TEL_GLOBAL_NUMBER",
															7), TEL_LOCAL_NUMBER("TELSIP_MAP_ADDRESS_FLAG_TEL_LOCAL_NUMBER",
																	8), TEL_REMOVE_VISUAL_SEPARATORS(
																			"TELSIP_MAP_ADDRESS_FLAG_TEL_REMOVE_VISUAL_SEPARATORS",
																			9), DISPLAY_NAME(
																					"TELSIP_MAP_ADDRESS_FLAG_DISPLAY_NAME",
																					10);

	private final String name;
	private final long id;

	private TelsipMapAddressFlag(final String name, final int bit) {
		this.name = name;

		// The id is derived from the bit position through PbIdEnumSets, so changing a constant's
		// bit changes its id.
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

	public static PbOptional<TelsipMapAddressFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, TelsipMapAddressFlag.values());
	}

	public static PbOptional<TelsipMapAddressFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, TelsipMapAddressFlag.values());
	}

	public static ImmutableSet<TelsipMapAddressFlag> normalize(final Iterable<TelsipMapAddressFlag> values) {
		PbArguments.checkNotNull(values, "values");

		ImmutableSet<TelsipMapAddressFlag> valueSet = Sets.immutableEnumSet(values);

		EnumSet<TelsipMapAddressFlag> newValues = EnumSet.noneOf(TelsipMapAddressFlag.class);
		// IRI excludes every other flag except DISPLAY_NAME: {IRI, SIP_USER, TEL_LOCAL_NUMBER,
		// DISPLAY_NAME} becomes {IRI, DISPLAY_NAME}.
		if (valueSet.contains(IRI)) {
			newValues.add(IRI);
		} else {
			// The SIP_USER_ sub-flags are kept only together with SIP_USER itself;
			// {SIP_USER_ROUTE_IRI} alone normalizes to the empty set.
			if (valueSet.contains(SIP_USER)) {
				newValues.add(SIP_USER);

				if (valueSet.contains(SIP_USER_ROUTE_IRI)) {
					newValues.add(SIP_USER_ROUTE_IRI);
				}

				if (valueSet.contains(SIP_USER_ROUTE_ASSERTED_IRI)) {
					newValues.add(SIP_USER_ROUTE_ASSERTED_IRI);
				}

				// The two registration flags exclude each other: with both present, only
				// SIP_USER_SERVER_REGISTRATION_AOR_IRI survives.
				if (valueSet.contains(SIP_USER_SERVER_REGISTRATION_AOR_IRI)) {
					newValues.add(SIP_USER_SERVER_REGISTRATION_AOR_IRI);
				} else if (valueSet.contains(SIP_USER_SERVER_REGISTRATION_BINDING_IRI)) {
					newValues.add(SIP_USER_SERVER_REGISTRATION_BINDING_IRI);
				}

				if (valueSet.contains(SIP_USER_LOCAL_TRANSPORT_IRI)) {
					newValues.add(SIP_USER_LOCAL_TRANSPORT_IRI);
				}
			}

			if (valueSet.contains(TEL_GLOBAL_NUMBER)) {
				newValues.add(TEL_GLOBAL_NUMBER);
			}

			if (valueSet.contains(TEL_LOCAL_NUMBER)) {
				newValues.add(TEL_LOCAL_NUMBER);
			}

			// Removing visual separators is kept only when a global or local number flag is also
			// present; {TEL_REMOVE_VISUAL_SEPARATORS} alone is dropped.
			if ((valueSet.contains(TEL_GLOBAL_NUMBER) || valueSet.contains(TEL_LOCAL_NUMBER))
					&& valueSet.contains(TEL_REMOVE_VISUAL_SEPARATORS)) {
				newValues.add(TEL_REMOVE_VISUAL_SEPARATORS);
			}
		}

		if (valueSet.contains(DISPLAY_NAME)) {
			newValues.add(DISPLAY_NAME);
		}

		// Either branch yields a set with the contents of newValues; when the input already equals
		// it, the input itself is passed on. An empty input gives an empty set.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}
}
