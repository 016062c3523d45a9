/*
 * Enumerates rewrite address contexts. Each one pairs a prefixed string with a single-bit numeric
 * id. String lookup is handed to PbIdEnums over values(), and normalize turns any iterable of
 * contexts into a Guava immutable enum set.
 */
package de.galberex.xzwo.tel.rewrite;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelRewriteAddressContexts implements PbIdEnum {
	/**
	 * Each id is a distinct power of two from 0x01 up to 0x4000, so any combination of contexts
	 * can be packed into one long by ORing ids without collision.
	 */
	ANY("TEL_REWRITE_ADDRESS_CONTEXT_ANY", 0x01),
	UNSPECIFIED("TEL_REWRITE_ADDRESS_CONTEXT_UNSPECIFIED", 0x02),
	ANY_CALLER("TEL_REWRITE_ADDRESS_CONTEXT_ANY_CALLER", 0x04),
	ANY_CALLEE("TEL_REWRITE_ADDRESS_CONTEXT_ANY_CALLEE", 0x08),
	SOURCE("TEL_REWRITE_ADDRESS_CONTEXT_SESSION_SOURCE", 0x10),
	ASSERTED("TEL_REWRITE_ADDRESS_CONTEXT_SESSION_ASSERTED", 0x20),
	DESTINATION("TEL_REWRITE_ADDRESS_CONTEXT_SESSION_DESTINATION", 0x40),
	CONNECTED("TEL_REWRITE_ADDRESS_CONTEXT_SESSION_CONNECTED", 0x80),
	ELIN("TEL_REWRITE_ADDRESS_CONTEXT_SESSION_ELIN", 0x100),
	REDIRECT_HISTORY("TEL_REWRITE_ADDRESS_CONTEXT_SESSION_REDIRECT_HISTORY", 0x200),
	TRANSFERRER("TEL_REWRITE_ADDRESS_CONTEXT_SESSION_TRANSFERRER", 0x400),
	REASON_REDIRECTION("TEL_REWRITE_ADDRESS_CONTEXT_REASON_REDIRECTION", 0x800),
	REASON_SELECTED("TEL_REWRITE_ADDRESS_CONTEXT_REASON_SELECTED", 0x1000),
	MWI_SOURCE("TEL_REWRITE_ADDRESS_CONTEXT_MWI_SOURCE", 0x2000),
	MWI_DESTINATION("TEL_REWRITE_ADDRESS_CONTEXT_MWI_DESTINATION", 0x4000);
	private final String name;
	private final long id;
	private TelRewriteAddressContexts(final String name, final long id) {
		this.name = name;
		this.id = id;
	}
	@Override
	public String toString() {
		return name;
	}
	public long id() {
		return id;
	}
	public static PbOptional<TelRewriteAddressContexts> fromString(final String id) {
		return PbIdEnums.fromString(id, values());
	}
	public static PbOptional<TelRewriteAddressContexts> fromString(final PbOptional<String> id) {
		return PbIdEnums.fromString(id, values());
	}
	/**
	 * Duplicates collapse and order follows declaration, so [ANY_CALLEE, ANY, ANY_CALLEE] becomes
	 * [ANY, ANY_CALLEE]; a null element makes Guava throw.
	 */
	public static ImmutableSet<TelRewriteAddressContexts> normalize(final Iterable<TelRewriteAddressContexts> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
