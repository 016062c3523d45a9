/*
 * Fixed set of privacy kinds whose text form equals the constant's name, with lookup from text and
 * a helper that turns any collection of kinds into an immutable set.
 */
package de.galberex.anfe_ipcx.directories;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxTelpolSippgSipbnPrivacy {

	RFC3323_USER("RFC3323_USER"),
	RFC3323_SESSION("RFC3323_SESSION"),
	RFC3325_ID("RFC3325_ID"),
	RFC7044_HISTORY("RFC7044_HISTORY"),
	;
	
	private final String name;
	
	private AnfeIpcxTelpolSippgSipbnPrivacy(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Both overloads pass the lookup and values() to Enums.fromString and return its optional
	 * result.
	 */
	public static PbOptional<AnfeIpcxTelpolSippgSipbnPrivacy> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<AnfeIpcxTelpolSippgSipbnPrivacy> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

	/**
	 * Repeated values collapse and iteration follows declaration order, so [RFC3325_ID,
	 * RFC3323_USER, RFC3325_ID] gives {RFC3323_USER, RFC3325_ID}.
	 */
	public static ImmutableSet<AnfeIpcxTelpolSippgSipbnPrivacy> normalize(Iterable<AnfeIpcxTelpolSippgSipbnPrivacy> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
	
}
