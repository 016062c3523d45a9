/*
 * Defines the two connection flags, TCP and TLS. Each holds a prefixed display name and a numeric
 * id, derived once from its bit argument by PbIdEnumSets.id. The fromString overloads resolve
 * names against values() through PbIdEnums, and normalize turns any iterable of flags into an
 * immutable enum set.
 */
package de.galberex.xzwo.http.server;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpConnectionFlags implements PbIdEnum {
	TCP("HTTP_CONNECTION_FLAG_TCP", 1),
	TLS("HTTP_CONNECTION_FLAG_TLS", 2),
	;

	// -----------------------------------------------------------------------
	// member variables
	// -----------------------------------------------------------------------

	private final String name;
	/**
	 * Set once per constant from the bit argument. The bits here start at 1, so TCP's id comes
	 * from bit 1, not from its ordinal 0.
	 */
	private final long id;

	// -----------------------------------------------------------------------
	// constructor
	// -----------------------------------------------------------------------

	private HttpConnectionFlags(final String name, final int bit) {
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}

	// -----------------------------------------------------------------------
	// public
	// -----------------------------------------------------------------------

	@Override
	public String toString() {
		return this.name;
	}

	public long id() {
		return this.id;
	}

	public static PbOptional<HttpConnectionFlags> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<HttpConnectionFlags> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	public static ImmutableSet<HttpConnectionFlags> normalize(
			final Iterable<HttpConnectionFlags> values
	) {
		checkNotNull(values, "values");
		// Guava's immutable enum set drops duplicates and iterates in declaration order, so [TLS,
		// TCP, TLS] becomes {TCP, TLS}.
		return Sets.immutableEnumSet(values);
	}
}
