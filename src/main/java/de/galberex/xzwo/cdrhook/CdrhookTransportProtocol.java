/*
 * Defines the delivery protocols, each with a text name and a numeric id. Parsing text is handed
 * to PbIdEnums with all constants, and normalize turns any iterable into an immutable enum set.
 */
package de.galberex.xzwo.cdrhook;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Protocol a CDR hook uses to deliver its records.
 */
public enum CdrhookTransportProtocol implements PbIdEnum {
	REST("CDRHOOK_TRANSPORT_PROTOCOL_REST", 0);

	private final String name;
	private final long id;

	private CdrhookTransportProtocol(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		// Returns the name given to the constructor, not the Java constant name.
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<CdrhookTransportProtocol> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	public static PbOptional<CdrhookTransportProtocol> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<CdrhookTransportProtocol> normalize(final Iterable<CdrhookTransportProtocol> values) {
		PbArguments.checkNotNull(values, "values");

		// An empty iterable gives an empty set.
		return Sets.immutableEnumSet(values);
	}
}
