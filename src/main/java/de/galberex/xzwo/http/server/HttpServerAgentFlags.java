/*
 * Defines two agent flags, SUPPRESS and SUPPRESS_SYSTEM, with display names and bit-derived ids
 * and name lookup through PbIdEnums. Its normalize step removes SUPPRESS_SYSTEM whenever SUPPRESS
 * is present.
 */
package de.galberex.xzwo.http.server;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum HttpServerAgentFlags implements PbIdEnum {
	SUPPRESS("SUPPRESS", 1),
	SUPPRESS_SYSTEM("SUPPRESS_SYSTEM", 2),
	;

	// -----------------------------------------------------------------------
	// member variables
	// -----------------------------------------------------------------------

	private final String name;
	private final long id;

	// -----------------------------------------------------------------------
	// constructor
	// -----------------------------------------------------------------------

	private HttpServerAgentFlags(final String name, final int bit) {
		this.name = name;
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

	public static PbOptional<HttpServerAgentFlags> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<HttpServerAgentFlags> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	public static ImmutableSet<HttpServerAgentFlags> normalize(
			final Iterable<HttpServerAgentFlags> values
	) {
		checkNotNull(values, "values");
		// Copies into a mutable EnumSet so the pruning below never touches the caller's
		// collection.
		final EnumSet<HttpServerAgentFlags> newValues = PbEnumSets.copyOf(
				values,
				HttpServerAgentFlags.class
		);
		// SUPPRESS already covers SUPPRESS_SYSTEM
		if (newValues.contains(SUPPRESS)) {
			newValues.remove(SUPPRESS_SYSTEM);
		}
		// If pruning changed nothing, the original values are wrapped; otherwise the pruned copy
		// is. Example: {SUPPRESS, SUPPRESS_SYSTEM} becomes {SUPPRESS}, while {SUPPRESS_SYSTEM}
		// stays as given. A list input never equals the set, but wrapping the copy then gives the
		// same elements.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}
}
