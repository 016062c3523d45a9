/*
 * Lists four SIP privacy kinds, each with a prefixed text name and a distinct bit-based id, for
 * use in the PbFlagSet fields of TelpolSippgOptions. Lookup by text and set normalisation are
 * delegated to the pb and Guava helpers.
 */
package de.galberex.xzwo.telpol.sippg;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelpolSippgSipbnPrivacy implements PbIdEnum {

	RFC3323_USER("SIPBN_PRIVACY_RFC3323_USER", 0),
	RFC3323_SESSION("SIPBN_PRIVACY_RFC3323_SESSION", 1),
	RFC3325_ID("SIPBN_PRIVACY_RFC3325_ID", 2),
	RFC7044_HISTORY("SIPBN_PRIVACY_RFC7044_HISTORY", 3),

	;

	private final String name;
	private final long id;

	/**
	 * The id comes from the bit index via PbIdEnumSets.id; the four constants use bits 0 to 3, so
	 * no two share one.
	 */
	private TelpolSippgSipbnPrivacy(final String name, final int idBit) {
		this.name = name;
		this.id = PbIdEnumSets.id(idBit);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * Delegates to PbIdEnums with every constant of this enum as the candidates.
	 */
	public static PbOptional<TelpolSippgSipbnPrivacy> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TelpolSippgSipbnPrivacy> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Guava's immutableEnumSet drops duplicates and iterates in declaration order, so {RFC3325_ID,
	 * RFC3323_USER, RFC3325_ID} becomes {RFC3323_USER, RFC3325_ID}.
	 */
	public static ImmutableSet<TelpolSippgSipbnPrivacy> normalize(final Iterable<TelpolSippgSipbnPrivacy> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
