/*
 * Named flags for a filter entry. Each has a string name, returned by toString, and a numeric id
 * that PbIdEnumSets.id computes from the constant's bit position 0, 1 or 2; fromString looks a
 * flag up among all constants through PbIdEnums.
 */
package de.galberex.xzwo.in.filter;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InFilterEntryFlag implements PbIdEnum {
	ADDRESS("IN_FILTER_ENTRY_FLAG_ADDRESS", 0),
	DNS_QUERY_ADDRESSES("IN_FILTER_ENTRY_FLAG_DNS_QUERY_ADDRESSES", 1),
	DNS_QUERY_SRV("IN_FILTER_ENTRY_FLAG_DNS_QUERY_SRV", 2);
	
	// -------------------------
	// PbIdEnum
	// -------------------------
	
	@Override
	public String toString() {
		return name;
	}
	
	public long id() {
		return id;
	}
	
	// -------------------------
	// Convenience
	// -------------------------
	
	public static PbOptional<InFilterEntryFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<InFilterEntryFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
	/**
	 * Sets.immutableEnumSet drops duplicates and iterates in declaration order, e.g.
	 * [DNS_QUERY_SRV, ADDRESS, ADDRESS] becomes {ADDRESS, DNS_QUERY_SRV}; a null element throws.
	 */
	public static ImmutableSet<InFilterEntryFlag> normalize(Iterable<InFilterEntryFlag> values) {
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}

	// -------------------------
	// Internals
	// -------------------------
	
	private final String name;
	private final long id;
	
	private InFilterEntryFlag(String name, int bit) {
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}
}
